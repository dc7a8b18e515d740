/*
 * Thin wrappers over Android SharedPreferences that read and write string, boolean, int and long
 * values. Most methods use the "pref_system" file. getUserPref and setUserPref use a separate
 * "pref_user_data" file, so the same key in the two groups names different values. Every call
 * fetches the preferences from the App singleton afresh, and every write ends with commit, which
 * stores the change synchronously on the calling thread. setSystemInfo and getSystemInfo are
 * fixed-key shortcuts over setPref and getPref.
 */
package com.wellarex.job.biz;

import android.app.Activity;
import android.content.SharedPreferences;

import com.wellarex.job.App;

public class PrefBiz {

    /**
     * Backing file for every accessor except getUserPref and setUserPref.
     */
    private static final String PREF_FILE = "pref_system";
    private static final String PREF_KEY_SYSTEM_INFO = "key_system_info";
    private static final String PREF_USER_DATA_PREF = "pref_user_data";

    /**
     * 设置系统公共信息
     */
    public static void setSystemInfo(String systemInfo) {
        setPref(PREF_KEY_SYSTEM_INFO, systemInfo);
    }

    /**
     * 获取系统公共信息
     */
    public static String getSystemInfo() {
        // Returns "" until setSystemInfo has stored a value.
        return getPref(PREF_KEY_SYSTEM_INFO, "");
    }

    /**
     * 保存用户偏好数据
     */
    public static void setPref(String key, String value) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit returns whether the write reached storage, but that flag is dropped here, so a
        // failed write goes unnoticed by the caller.
        editor.commit();
    }

    /**
     * 获取用户偏好数据
     */
    public static String getPref(String key, String defaultValue) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        // Returns defaultValue when the key is absent. If the key holds a value of another type,
        // getString throws ClassCastException, so each key must keep one type across all these
        // methods.
        return sp.getString(key, defaultValue);
    }

    /**
     * 保存用户偏好数据
     */
    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取用户偏好数据
     */
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        // Like the string getter, this throws ClassCastException if the key was stored through a
        // non-boolean setter.
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 保存用户偏好数据
     */
    public static void setPrefInt(String key, int value) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取用户偏好数据
     */
    public static int getPrefInt(String key, int defaultValue) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * 获取用户偏好数据
     */
    public static String getUserPref(String key, String defaultValue) {
        // Reads from the separate user-data file, so values written with setPref are not visible
        // here, and the reverse also holds.
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_USER_DATA_PREF, Activity.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * 保存用户偏好数据
     */
    public static void setUserPref(String key, String value) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_USER_DATA_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 保存用户偏好数据
     */
    public static void setPrefLong(String key, long value) {
        // Longs and ints are stored as distinct types, so a key written here must be read with
        // getPrefLong and not getPrefInt.
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 获取用户偏好数据
     */
    public static long getPrefLong(String key, long defaultValue) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

}
