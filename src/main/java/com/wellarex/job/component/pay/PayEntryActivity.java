/*
 * Runs one payment through either the WeChat Open SDK or the Alipay SDK, picked by the
 * channel-type extra of the launching intent, and hands the outcome back to the caller through
 * setResult. The WeChat path builds a PayReq from a serialized PayWXReqBean or from a charge JSON,
 * sends it through an IWXAPI, and gets the answer later in onResp. The Alipay path runs the
 * blocking payV2 call on a new thread and posts the result map to MyHandler, which handles it on
 * the main thread. Both paths fill the "pay_result" and "error_msg" extras, set RESULT_OK and
 * finish.
 */
package com.wellarex.job.component.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Values written to the "pay_result" extra of the result intent.
	 */
	public static final String R_SUCCESS = "success";
	public static final String R_CANCEL = "cancel";
	public static final String R_FAIL = "fail";
	public static final String R_INVALID = "invalid";
	public static final String R_UNKNOWN = "unknown";
	
	
	/**
	 * WeChat app id used to create api, taken from the EXTRA_WX_APPID extra or from the parsed
	 * charge.
	 */
	private String appId;
    /**
     * Created only on the two WeChat paths and stays null on the Alipay paths.
     */
    private IWXAPI api = null;
    private static final String TAG = "PayEntryActivity";
    /**
     * Receives the Alipay result maps posted from the worker threads.
     */
    private MyHandler handler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here on the main thread before any worker thread can post to it, so
		// handleMessage runs on the main looper.
		if (handler == null){
			handler = new MyHandler(this);
		}
		
 		Intent intent = getIntent();
 		if (intent != null){
 			// A missing or unrecognized channel type matches no branch, so nothing is sent and the
 			// activity stays open.
 			final String channelType = intent.getStringExtra(PaySDK.EXTRA_COMMON_CHANNEL_TYPE);
 			if (PaySDK.CHANNEL_TYPE_WX_DIRECT.equals(channelType)){
 				PayReq request = new PayReq();
		    	
		    	appId = intent.getStringExtra(PaySDK.EXTRA_WX_APPID);
		        // If the bean extra is missing, the request is still sent with every field left
		        // unset.
		        PayWXReqBean bean = (PayWXReqBean)intent.getSerializableExtra(PaySDK.EXTRA_WX_BEAN);
		        if (bean != null){
		        	request.appId = bean.appId;
					request.nonceStr = bean.nonceStr;
					request.packageValue = bean.packageValue;
					request.partnerId = bean.partnerId;
					request.prepayId = bean.prepayId;
					request.sign = bean.sign;
					request.timeStamp = bean.timeStamp;
		        }
		        api = WXAPIFactory.createWXAPI(this, appId);// 通过WXAPIFactory工厂，获取IWXAPI的实例
		        // The launching intent is given to handleIntent before sendReq, and the reply
		        // reaches onResp through this handler.
		        api.handleIntent(getIntent(), this);
		        api.sendReq(request);
 			} else if (PaySDK.CHANNEL_TYPE_ALIPAY_DIRECT.equals(channelType)){
 				final String orderInfo = intent.getStringExtra(PaySDK.EXTRA_ALIPAY);
 				// payV2 blocks until the Alipay flow ends, so it runs on its own thread and its
 				// result goes back through the handler.
 				Runnable payRunnable = new Runnable() {
 		            @Override
 		            public void run() {
 		                PayTask alipay = new PayTask(PayEntryActivity.this);
 		                Map<String, String> result = alipay.payV2(orderInfo, true);
 		                Log.i("msp", result.toString());
 		                Message msg = new Message();
						msg.what = PaySDK.MSG_ALIPAY_PAY_STATUS;
						msg.obj = result;
						handler.sendMessage(msg);
 		            }
 		        };
 		        Thread payThread = new Thread(payRunnable);
 		        payThread.start();
 		        
 			} else if (PaySDK.CHANNEL_TYPE_PINGPP.equals(channelType)){
 				// An empty or missing charge string returns at once and leaves the activity open
 				// with no result set.
 				String data = intent.getExtras().getString(PaySDK.EXTRA_PINGPP);
 				 if(TextUtils.isEmpty(data)){
 					return;
 				}
 				 try {
					JSONObject jsonObject = new JSONObject(data);
					// A missing "channel" key makes getString throw, and the catch below rethrows
					// it.
					String channel = jsonObject.getString("channel");
					 // 微信支付
			        if ("wx".equals(channel)) {
			        	// Reads credential.wx, whose keys match the PayReq field names one to one.
			        	JSONObject credential = jsonObject.getJSONObject("credential");
			            JSONObject wx = credential.getJSONObject("wx");
			            PayReq request = new PayReq();
			            request.appId = wx.getString("appId");
			            request.nonceStr= wx.getString("nonceStr");
			            request.packageValue = wx.getString("packageValue");
			            request.partnerId = wx.getString("partnerId");
			            request.prepayId = wx.getString("prepayId");
			            request.sign = wx.getString("sign");
			            request.timeStamp = wx.getString("timeStamp");
			            // On this path the app id comes from the charge instead of an intent
			            // extra.
			            appId = request.appId;
			        	api = WXAPIFactory.createWXAPI(this, appId);// 通过WXAPIFactory工厂，获取IWXAPI的实例
			            api.handleIntent(getIntent(), this);
			            api.sendReq(request);
						return;
			        }else if ("alipay".equals(channel)) {
			        	// Reads credential.alipay.orderInfo and then takes the same
			        	// thread-and-handler route as the direct Alipay channel.
			        	JSONObject credential = jsonObject.getJSONObject("credential");
			        	final String orderInfo = credential.getJSONObject("alipay").getString("orderInfo");
			        	Runnable payRunnable = new Runnable() {
	 		            @Override
	 		            public void run() {
	 		                PayTask alipay = new PayTask(PayEntryActivity.this);
	 		                Map<String, String> result = alipay.payV2(orderInfo, true);
	 		                Log.i("msp", result.toString());
	 		                Message msg = new Message();
							msg.what = PaySDK.MSG_ALIPAY_PAY_STATUS;
							msg.obj = result;
							handler.sendMessage(msg);
	 		            }
	 		        };
	 		        Thread payThread = new Thread(payRunnable);
	 		        payThread.start();
	 		      return;
			        }
				} catch (JSONException e) {
					// Any missing key or malformed JSON leaves onCreate as an unchecked exception.
					throw new RuntimeException(e);
				}
				
 			}
 		}
	}
	
	/**
	 * 捕捉微信从后台切入到前台的消息
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent, and handleIntent passes it on
		// to onReq or onResp.
		setIntent(intent);
		
		api.handleIntent(intent, this);
	}
	/**
	 * No incoming WeChat requests are acted on; only responses lead to a result.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Only pay responses set a result; other response types leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		    Intent intent = new Intent();		    
			// For example ERR_USER_CANCEL becomes "cancel", while ERR_SENT_FAILED and any code not
			// listed both become "unknown".
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				intent.putExtra("pay_result", R_FAIL);
				intent.putExtra("error_msg", "支付失败，请稍后重试");
				break;
			case BaseResp.ErrCode.ERR_OK:
				intent.putExtra("pay_result", R_SUCCESS);
				intent.putExtra("error_msg", "");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				intent.putExtra("pay_result", R_UNKNOWN);
				intent.putExtra("error_msg", "支付结果未知，请稍后查询");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				intent.putExtra("pay_result", R_CANCEL);
				intent.putExtra("error_msg", "用户取消支付");
				break;
			default:
				intent.putExtra("pay_result", R_UNKNOWN);
				intent.putExtra("error_msg", "支付结果未知，请稍后查询");
				break;
			}
			
			// RESULT_OK is set for every outcome, so the caller has to read "pay_result" to tell
			// success from failure.
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	
	/**
	 * Holds the activity weakly, so a pending Alipay result does not keep a finished activity
	 * alive.
	 */
	private static class MyHandler extends Handler {
        WeakReference<PayEntryActivity> activity;
         
        MyHandler(PayEntryActivity activity) {
            this.activity = new WeakReference<PayEntryActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	PayEntryActivity activity = this.activity.get();
            // If the activity is already gone, the payment result is dropped.
            if (activity == null) {
                return;
            }
           
            if (msg.what == PaySDK.MSG_ALIPAY_PAY_STATUS){
            	@SuppressWarnings("unchecked")
				Map<String, String> resultMap = (Map<String, String>)msg.obj;
				String result = resultMap.get("result");
				String resultStatus = resultMap.get("resultStatus");
				String memo = resultMap.get("memo");
				
				Intent intent = new Intent();
				// Only resultStatus "9000" counts as success. Any other value, null included,
				// gives "fail" with the three fields joined, e.g. status 4000, memo "x", result ""
				// gives "resultStatus={4000};memo={x};result={}".
				if (TextUtils.equals(resultStatus, "9000")){
					intent.putExtra("pay_result", R_SUCCESS);
					intent.putExtra("error_msg", "");
				} else {
					intent.putExtra("pay_result", R_FAIL);
					intent.putExtra("error_msg", "resultStatus={"+resultStatus+"};memo={"+memo+"};result={"+result+"}");
				} 
				
				activity.setResult(RESULT_OK, intent);
				activity.finish();
            }
            
        }
    }
}
