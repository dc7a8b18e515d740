/*
 * Parameter key names for sending the device type and device id.
 */
package com.wellarex.job.bean;

public class ParamBean {
	public static final String PARAM_DEVICE_TYPE="deviceType";
	public static final String PARAM_DEVICE_ID="deviceId";
}
