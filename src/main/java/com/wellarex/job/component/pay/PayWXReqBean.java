/*
 * Serializable holder of WeChat pay fields, sent as an intent extra and read back into a PayReq.
 */
package com.wellarex.job.component.pay;

import java.io.Serializable;

public class PayWXReqBean implements Serializable {
	public String appId;
	public String nonceStr;
	public String packageValue;
	public String partnerId;
	public String prepayId;
	public String sign;
	public String timeStamp;
	public String extData;
	
}
