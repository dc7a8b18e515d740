package com.wellarex.job.util;

public class GeneraterUtils {

    /**
     * A short code from a phone number: its last four characters, the whole number if shorter,
     * "" for null. Used for the default nickname "用户" + code.
     */
    public static String generateCode(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        return p.length() <= 4 ? p : p.substring(p.length() - 4);
    }
}
