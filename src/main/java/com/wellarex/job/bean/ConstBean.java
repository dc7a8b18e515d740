/*
 * String codes for payment types and ad types; the ad types are numeric strings, with "0" meaning
 * no ad, so compare them with equals.
 */
package com.wellarex.job.bean;

public class ConstBean {
	public static final String PAY_TYPE_WX = "wx";
	public static final String PAY_TYPE_PINGPP = "pingpp";
	public static final String AD_TYPE_BIZ = "1";
	public static final String AD_TYPE_GDT = "2";
	public static final String AD_TYPE_ADMOB = "3";
	public static final String AD_TYPE_CSJ = "4";
	public static final String AD_TYPE_NO_AD = "0";
}
