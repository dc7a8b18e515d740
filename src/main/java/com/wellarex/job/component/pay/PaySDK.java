/*
 * Static launchers that open a payment screen for result with REQUEST_CODE_PAYMENT, tagging the
 * intent with a channel type and that channel's payload extra. The WeChat and Ping++ launchers
 * name an activity from the app's own package plus ".wxapi.WXPayEntryActivity", while the Alipay
 * launcher targets PayEntryActivity directly.
 */
package com.wellarex.job.component.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class PaySDK {
	/**
	 * Request code that the calling activity matches in onActivityResult.
	 */
	public static final int REQUEST_CODE_PAYMENT = 1010;
	/**
	 * Message code for handing the Alipay result map from the worker thread to the handler.
	 */
	public static final int MSG_ALIPAY_PAY_STATUS = 1100;
	
	public static final String EXTRA_COMMON_CHANNEL_TYPE = "pay.channel.type";
	public static final String CHANNEL_TYPE_WX_DIRECT = "wx_direct";
	public static final String CHANNEL_TYPE_ALIPAY_DIRECT = "alipay_direct";
	public static final String CHANNEL_TYPE_PINGPP = "pingpp";
	//微信相关
	public static final String EXTRA_WX_APPID = "appId";
	/**
	 * Key for the serialized PayWXReqBean.
	 */
	public static final String EXTRA_WX_BEAN = "bean";
	//支付宝相关
	public static final String EXTRA_ALIPAY = "orderInfo";
	//ping++相关
	public static final String EXTRA_PINGPP = "com.pingplusplus.android.PaymentActivity.CHARGE";
	
	/**
	 * bean must be non-null because its appId is read. The appId is also sent as its own extra.
	 */
	public static void startWXPay(Activity activity, PayWXReqBean bean){
		String packageName = activity.getPackageName();
        Intent intent = new Intent();
        // The target activity name is built at runtime, so it must be declared in the app's
        // manifest or the start fails.
        intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
        intent.putExtra(EXTRA_COMMON_CHANNEL_TYPE, CHANNEL_TYPE_WX_DIRECT);
        intent.putExtra(EXTRA_WX_BEAN, bean);
        intent.putExtra(EXTRA_WX_APPID, bean.appId);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
	public static void startAlipay(Activity activity, String orderInfo){
		Intent intent = new Intent();
		intent.setClass(activity, PayEntryActivity.class);
		intent.putExtra(EXTRA_COMMON_CHANNEL_TYPE, CHANNEL_TYPE_ALIPAY_DIRECT);
		intent.putExtra(EXTRA_ALIPAY, orderInfo);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
	public static void startPingpp(Activity activity, String chargeJson){
		String packageName = activity.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
		intent.putExtra(EXTRA_COMMON_CHANNEL_TYPE, CHANNEL_TYPE_PINGPP);
		intent.putExtra(EXTRA_PINGPP, chargeJson);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
 

}
