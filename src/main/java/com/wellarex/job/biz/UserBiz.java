/*
 * Keeps the logged-in user in a static cache and also in preferences, as a Base64-encoded JSON
 * string under one key. saveUserInfo rebuilds the user from its own JSON before caching and
 * encoding it. getUserInfo reloads from preferences whenever the cache is null or lacks a uid.
 * isUserLogin, getToken and getUid all go through getUserInfo and return false or "" rather than
 * null.
 */
package com.wellarex.job.biz;

import android.text.TextUtils;

import com.wellarex.job.bean.UserBean;
import com.wellarex.job.util.Base64Utils;
import com.wellarex.job.util.PrefUtils;

import org.json.JSONException;

public class UserBiz {

    private static final String USER_TAG = "current_user";

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(UserBean user) {

        try {
            // If parsing throws, user keeps its previous value, and that earlier value is what
            // gets encoded and saved below.
            UserBiz.user = new UserBean(user.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encoded = Base64Utils.encode(UserBiz.user.toJSONString());
        PrefUtils.setPref(USER_TAG, encoded);
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo() {
        PrefUtils.setPref(USER_TAG, "");
        // Clearing the cache as well makes the next getUserInfo call decode the empty stored
        // string.
        user = null;
    }


    /**
     * Cache shared by all methods here; it is null after clearUserInfo until getUserInfo next
     * reads from preferences.
     */
    private static UserBean user;

    public static UserBean getUserInfo() {
        // A cached user with an empty uid counts as missing, so every call reloads from
        // preferences until a uid is present.
        if (user == null || user.uid == null || user.uid.length() == 0) {
            try {
                String userInfo = PrefUtils.getPref(USER_TAG, "");
                user = new UserBean(Base64Utils.decode(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public static boolean isUserLogin() {
        UserBean user = getUserInfo();
        return user != null && user.uid != null && user.uid.length() > 0;
    }

    public static String getToken() {
        UserBean user = getUserInfo();
        // A missing user or an empty token both give "", so callers always receive a non-null
        // string.
        if (user == null || user.token == null || user.token.length() <= 0) {
            return "";
        }
        if (TextUtils.isEmpty(user.token)) {
            return "";
        }

        return user.token;
    }

    public static String getUid() {
        UserBean user = getUserInfo();
        if (user == null || user.uid == null || user.uid.length() <= 0) {
            return "";
        }
        if (TextUtils.isEmpty(user.uid)) {
            return "";
        }

        return user.uid;
    }

}
