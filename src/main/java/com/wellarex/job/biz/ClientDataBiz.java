/*
 * Keeps small client-side values as key/value pairs through PrefUtils: last question view time,
 * per-item like states, agreement state, screen resolution, splash ad data, login phone and last
 * SMS time. Each value has a static setter and getter that share one constant key. Getters fall
 * back to a fixed default (0, "0", "" or "{}") when nothing was stored. Compound values are kept
 * as JSON text, written by ResolutionBean and ScreenBrandBean and parsed back by them on read.
 */
package com.wellarex.job.biz;

import android.content.Context;

import com.wellarex.job.bean.ResolutionBean;
import com.wellarex.job.bean.ScreenBrandBean;
import com.wellarex.job.util.PrefUtils;

import org.json.JSONObject;

public class ClientDataBiz {

    private static final String LAST_VIEW_QUESTION_TIME = "last_view_quesetion_time";
    /**
     * The full key adds the type, an underscore and the id, so type "answer" with id "12" gives
     * "ans_good_state_answer_12", and each item and type pair has its own slot.
     */
    private static final String GOOD_STATE_PREFIX = "ans_good_state_";
    private static final String PROTOCAL_STATE = "protocal_state";
    private static final String SCREEN_RESOLUTION = "screen_resolution";
    private static final String START_SCREEN_AD_TAG = "start_screen_ad";
    private static final String LOGIN_PHONE = "login_phone";
    private static final String LAST_SMS_TIME = "last_sms_time";


    /**
     * 记录用户最后一次浏览题目时间
     */
    public static void setLastViewQuestionTime(long lastViewQuestionTime) {
        PrefUtils.setPrefLong(LAST_VIEW_QUESTION_TIME, lastViewQuestionTime);
    }

    /**
     * 获取用户最后一次浏览题目时间
     */
    public static long getLastViewQuestionTime() {
        return PrefUtils.getPrefLong(LAST_VIEW_QUESTION_TIME, 0);
    }

    /**
     * 获取点赞踩状态，未保存时为"0"
     */
    public static String getGoodState(String id, String type) {
        // An unsaved state reads as "0", so a caller cannot tell an explicitly stored "0" from a
        // state that was never set.
        return PrefUtils.getPref(GOOD_STATE_PREFIX + type + "_" + id, "0");
    }

    /**
     * 设置点赞状态
     */
    public static void setGoodState(String id, String type, String state) {
        PrefUtils.setPref(GOOD_STATE_PREFIX + type + "_" + id, state);
    }

    /**
     * 设置协议的同意状态
     */
    public static void setProtocalState(String state) {
        PrefUtils.setPref(PROTOCAL_STATE, state);
    }

    /**
     * 获取协议的同意状态
     */
    public static String getProtocalState() {
        return PrefUtils.getPref(PROTOCAL_STATE, "0");
    }

    /**
     * 获取手机分辨率
     */
    public static ResolutionBean getScreenResolution() {
        // When no resolution was saved, the empty JSON object "{}" is what createResolutionBean
        // receives.
        String str = PrefUtils.getPref(SCREEN_RESOLUTION, "{}");
        return ResolutionBean.createResolutionBean(str);
    }

    /**
     * 设置手机分辨率信息
     */
    public static void setScreenResolution(int screenWidth, int screenHeight, float density) {
        // Width, then height, then density, in the order ResolutionBean takes them.
        String str = new ResolutionBean(screenWidth, screenHeight, density).toJsonStr();
        PrefUtils.setPref(SCREEN_RESOLUTION, str);
    }

    /**
     * 获取开屏广告弹窗数据，解析失败时返回null
     */
    public static ScreenBrandBean getStartScreenAd(Context context) {

        // With nothing saved, "{}" is parsed, so the result is whatever ScreenBrandBean builds
        // from an empty object; null comes back only when parsing or the constructor throws.
        String startAdStr = PrefUtils.getPref(START_SCREEN_AD_TAG, "{}");
        try {
            return new ScreenBrandBean(new JSONObject(startAdStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 设置开屏广告数据
     */
    public static void setStartScreenAd(ScreenBrandBean adBean) {
        // adBean must not be null, because toJsonString is called on it directly.
        PrefUtils.setPref(START_SCREEN_AD_TAG, adBean.toJsonString());
    }

    /**
     * 设置当前登录的手机号码
     */
    public static void setPhone(String phone) {
        PrefUtils.setPref(LOGIN_PHONE, phone);
    }

    /**
     * 获取当前登录的手机号码
     */
    public static String getPhone() {
        return PrefUtils.getPref(LOGIN_PHONE, "");
    }


    /**
     * Stored as a long under its own key; getLastSmsTime returns 0 until this has been called
     * once.
     */
    public static void setLastSmsTime(long lastSmsTime) {
        PrefUtils.setPrefLong(LAST_SMS_TIME, lastSmsTime);
    }

    public static long getLastSmsTime() {
        return PrefUtils.getPrefLong(LAST_SMS_TIME, 0);
    }
}
