/*
 * Integer message codes, each value distinct, so they can all serve as cases of one switch. They
 * cover display kinds, result states, list request phases, a timer, actions and phone login
 * outcomes.
 */
package com.wellarex.job.bean;

public class MsgBean {
	public static final int MSG_TOAST = 1;
	public static final int MSG_DIALOG = 2;
	public static final int MSG_SUCCESS = 10;
	public static final int MSG_FAIL = 11;
	public static final int MSG_ERROR = 12;
	public static final int REQUEST_NEW = 111;
	public static final int REQUEST_NEW_FINISH = 112;
	public static final int REQUEST_MORE = 113;
	public static final int REQUEST_MORE_FINISH = 114;
	public static final int MSG_TIMER_TIMESUP = 115;
	public static final int MSG_ACTION_SHOW_BRAND_PAGE_GDT = 116;
	public static final int MSG_ACTION_SHOW_BRAND_PAGE_CSJ = 117;
	public static final int MSG_SUBMIT = 118;
	public static final int MSG_ACTION_START_PAY_CLIENT = 119;
	public static final int MSG_ACTION_START_PAY_WX_DIRECT = 120;
	public static final int MSG_TIMER_TIMESTART = 121;
	/**
	 * Listed out of numeric order: 110 sits just below REQUEST_NEW.
	 */
	public static final int MSG_ACTION_RESET_ITEM = 110;
	public static final int MSG_ACTION_STEP_2 = 130;
	public static final int MSG_PHONE_LOGIN_SUCCESS = 131;
	public static final int MSG_PHONE_LOGIN_ERROR = 132;
}
