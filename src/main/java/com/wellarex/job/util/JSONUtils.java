package com.wellarex.job.util;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * Returns the value under key as text: numbers as their text, nested objects and arrays as
     * their JSON text. A null json, a missing key or a JSON null gives defValue.
     */
    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null || key == null) {
            return defValue;
        }
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defValue;
        }
        return value.toString();
    }
}
