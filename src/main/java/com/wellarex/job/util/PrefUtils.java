/*
 * Wraps SharedPreferences with static getters and setters for string, boolean, int and long
 * values, each opening its file through the App singleton, so App.getInstance() must already
 * return a live context before any call. Each setter commits at once, and each getter returns the
 * caller's default when the key is absent. setSystemInfo and getSystemInfo are a fixed-key pair
 * built on the plain string accessors.
 */
package com.wellarex.job.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellarex.job.App;

/**
 * Every accessor reopens its file in private mode. All keys live in "pref_system" except
 * getUserPref/setUserPref, which use "pref_user_data", so the same key in the two files holds
 * separate values.
 */
public class PrefUtils {

    private static final String PREF_KEY_SYSTEM_INFO = "key_system_info";
    private static final String PREF_FILE = "pref_system";
    private static final String PREF_USER_DATA_PREF = "pref_user_data";

    public static void setSystemInfo(String value) {
        PrefUtils.setPref(PREF_KEY_SYSTEM_INFO, value);
    }

    public static String getSystemInfo() {
        // An unset value reads as an empty string, not null.
        return PrefUtils.getPref(PREF_KEY_SYSTEM_INFO, "");
    }

    public static void setPref(String key, String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // commit() blocks until the value is written to disk, so calling any setter on the main
        // thread stalls it for the write.
        edit.commit();
    }

    public static String getPref(String key, String def) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getString(key, def);
    }

    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getPrefBoolean(String key, boolean def) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Like the other typed getters, this throws ClassCastException when the key was last
        // stored as another type, e.g. a key written by setPrefInt and then read here.
        return pref.getBoolean(key, def);
    }

    public static void setPrefInt(String key, int value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences( PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getPrefInt(String key, int def) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getInt(key, def);
    }

    static public String getUserPref(String key, String def) {
        // Reads from the user-data file, so a value saved with setPref under the same key is not
        // seen here.
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_USER_DATA_PREF, Context.MODE_PRIVATE);
        return pref.getString(key, def);
    }

    public static void setUserPref(String key, String value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_USER_DATA_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static long getPrefLong(String key, long def) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getLong(key, def);
    }

    public static void setPrefLong(String key, long value) {
        SharedPreferences pref = App.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

}
