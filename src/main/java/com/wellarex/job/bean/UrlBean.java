/*
 * Builds the full endpoint addresses the app calls. Each public getter joins three constants: the
 * server prefix chosen by getPrefix, the shared WEB_PREFIX path, and the endpoint's own path.
 * Because debug is a compile-time false, getPrefix always picks PRO_PREFIX, so every getter
 * returns a production address. Flipping debug switches all endpoints to DEBUG_PREFIX at once. The
 * getters take no arguments, so request parameters are never part of these strings.
 */
package com.wellarex.job.bean;

public class UrlBean {

	/**
	 * Single switch for the server prefix; because it is static final, changing it requires a
	 * rebuild.
	 */
	private static final boolean debug = false;
	private static final String DEBUG_PREFIX = "http://192.168.0.86:8080";
	private static final String PRO_PREFIX = "https://jobapp.example";

	/**
	 * Inserted between the prefix and every endpoint path below. Each path starts with a slash, so
	 * the joined result has exactly one slash at each seam.
	 */
	private static final String WEB_PREFIX = "/srxweb";
	private static final String REG_GET_CODE = "/u/get/code";
	private static final String REG_CHECK_CODE = "/u/check/code";
	private static final String REG_FINISH = "/u/set/reg";
	private static final String FORGET_REST_PWD_BY_SMS = "/u/set/pwdbysms";
	private static final String LOGIN = "/u/login";
	private static final String ZHUXIAO = "/u/zhuxiao";
	private static final String ZHUXIAOSMS = "/u/zhuxiaosms";
	private static final String FORGET_GET_CODE = "/u/get/forgetcode";
	private static final String SET_QUESTION = "/u/set/question";
	private static final String SET_ANS = "/u/set/ans";
	private static final String SET_ANS_GOOD = "/u/set/ansgood";
	private static final String LIST_QUESTION = "/u/list/question";
	private static final String LIST_QUESTION_ANS = "/u/list/questionans";
	private static final String GET_USER_INFO = "/u/get/userinfo";
	private static final String GET_QUESTION = "/u/get/question";
	private static final String GET_RECHARGE_PRICE = "/u/get/rechargeprice";
	private static final String BUY_RECHARGE = "/u/get/buyrecharge";
	private static final String DASHANG_BILL = "/u/get/dashangbill";
	private static final String PAY_CHARGE = "/u/get/paycharge";
	/**
	 * The only path that carries a version segment.
	 */
	private static final String ACTIVITY_LIST = "/u/v2/get/activitylist";
	private static final String JOIN_ACTIVITY = "/u/get/joinactivity";
	private static final String SHOUYE_TUIJIAN = "/u/get/tuijian";
	private static final String ONEKEY_LOGIN = "/u/onekey/registry";// 一键登陆
	private static final String VIEW_TUIJIAN = "/u/view/tuijian";// 被浏览记数

	/**
	 * Example: the PRO_PREFIX value, then "/srxweb", then "/u/get/code".
	 */
	public static String getRegGetCode() {
		return getPrefix() + WEB_PREFIX + REG_GET_CODE;
	}

	public static String getRegCheckCode() {
		return getPrefix() + WEB_PREFIX + REG_CHECK_CODE;
	}

	public static String getRegFinish() {
		return getPrefix() + WEB_PREFIX + REG_FINISH;
	}

	public static String getForgetRestPwdBySms() {
		return getPrefix() + WEB_PREFIX + FORGET_REST_PWD_BY_SMS;
	}

	public static String getLogin() {
		return getPrefix() + WEB_PREFIX + LOGIN;
	}

	public static String getZhuxiao() {
		return getPrefix() + WEB_PREFIX + ZHUXIAO;
	}
	
	public static String getZhuxiaoSms() {
		return getPrefix() + WEB_PREFIX + ZHUXIAOSMS;
	}
	public static String getForgetGetCode() {
		return getPrefix() + WEB_PREFIX + FORGET_GET_CODE;
	}

	public static String getSetQuestion() {
		return getPrefix() + WEB_PREFIX + SET_QUESTION;
	}

	public static String getSetAns() {
		return getPrefix() + WEB_PREFIX + SET_ANS;
	}

	public static String getSetAnsGood() {
		return getPrefix() + WEB_PREFIX + SET_ANS_GOOD;
	}

	public static String getListQuestion() {
		return getPrefix() + WEB_PREFIX + LIST_QUESTION;
	}

	public static String getListQuestionAns() {
		return getPrefix() + WEB_PREFIX + LIST_QUESTION_ANS;
	}

	public static String getGetUserInfo() {
		return getPrefix() + WEB_PREFIX + GET_USER_INFO;
	}

	public static String getGetQuestion() {
		return getPrefix() + WEB_PREFIX + GET_QUESTION;
	}

	public static String getUserGetRechargePrice() {
		return getPrefix() + WEB_PREFIX + GET_RECHARGE_PRICE;
	}

	public static String getUserBuyRecharge() {
		return getPrefix() + WEB_PREFIX + BUY_RECHARGE;
	}

	public static String getUserDashangBill() {
		return getPrefix() + WEB_PREFIX + DASHANG_BILL;
	}

	public static String getPayCharge() {
		return getPrefix() + WEB_PREFIX + PAY_CHARGE;
	}

	public static String getActivityList() {
		return getPrefix() + WEB_PREFIX + ACTIVITY_LIST;
	}

	public static String getJoinActivity() {
		return getPrefix() + WEB_PREFIX + JOIN_ACTIVITY;
	}

	public static String getShouyeTuijian() {
		return getPrefix() + WEB_PREFIX + SHOUYE_TUIJIAN;
	}
	public static String getOnekeyLogin() {
		return getPrefix() + WEB_PREFIX + ONEKEY_LOGIN;
	}
	public static String getViewTuijian() {
		return getPrefix() + WEB_PREFIX + VIEW_TUIJIAN;
	}
	/**
	 * Returns one of the two fixed prefixes; neither ends with a slash, so WEB_PREFIX can be
	 * appended directly.
	 */
	private static String getPrefix() {
		String prefix = "";
		if (debug) {
			prefix = DEBUG_PREFIX; // DEBUG
		} else {
			prefix = PRO_PREFIX; // PRO
		}
		return prefix;
	}

}
