/*
 * Serializable holder of four public string fields describing a bill request.
 */
package com.wellarex.job.bean;

import java.io.Serializable;

public class BillRequestBean implements Serializable{
	public String aid;
	public String needPay;
	public String desc;
	public String chnl;
}
