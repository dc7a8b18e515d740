/*
 * Confirms and starts payment for a bill passed in the launch extras. onCreate reads the
 * BillRequestBean, fixes its channel and shows the amount. A confirm tap, filtered by an 800 ms
 * debounce and the isSubmitting flag, runs submit on a new thread. submit posts the charge request
 * and sends MyHandler either a toast or a command to launch PaySDK with a charge string or a
 * PayWXReqBean built from the reply. When the payment screen returns request code 1010 with
 * pay_result "success", the activity finishes with RESULT_OK and the original type extra.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.BillRequestBean;
import com.wellarex.job.bean.ConstBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.pay.PaySDK;
import com.wellarex.job.component.pay.PayWXReqBean;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActPay extends Activity {
    /**
     * Channel codes sent as chnl. onCreate assigns PAY_BY_PINGPP_WX, and submit sends whatever
     * chnl holds.
     */
    private final String PAY_BY_PINGPP_WX = "1";//通过pingpp微信支付
    private final String PAY_BY_DIRECT_WX = "7";//通过微信平台直连

    BillRequestBean requestBean;
    /**
     * Copied from the launch extras and returned unchanged in the success result intent.
     */
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);

        ((TextView)findViewById(R.id.menu_title)).setText(R.string.pay);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActPay.this.finish();
            }
        });
        handler = new MyHandler(this);
        View view = findViewById(R.id.weixin_select_pingpp);
        view.setSelected(true);//默认选择
        Bundle bundle = getIntent().getExtras();
        // The extras must hold a BillRequestBean under "billrequestbean"; its needPay, desc and
        // aid feed the labels and the request.
        requestBean = (BillRequestBean) bundle.getSerializable("billrequestbean");

        requestBean.chnl = PAY_BY_PINGPP_WX;
        type = bundle.getString("type");
        ((TextView)findViewById(R.id.needamout)).setText(requestBean.needPay+"元");
        ((TextView)findViewById(R.id.desc)).setText(requestBean.desc);

        Button btn = findViewById(R.id.btn_sure);
        // needPay has "元" removed before formatting, so a value of "12元" fills the format as "12".
        btn.setText(getString(R.string.str_quedingzhifu_format, requestBean.needPay.replace("元", "")));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the last accepted tap are dropped. For example, if a tap
                // is accepted at 1000 ms, a tap at 1500 ms (500 ms later) is ignored and one at
                // 1900 ms (900 ms later) goes through. Ignored taps do not refresh the stored
                // time.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastTime == null || (System.currentTimeMillis() - lastTime) > 800){
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    startSubmit();
                }
            }
        });
    }

    /**
     * Set on the UI thread before the worker starts and cleared by the worker once submit returns;
     * submit catches every exception, so a failed request also resets it.
     */
    boolean isSubmitting = false;
    private void startSubmit(){
        if(!isSubmitting){
            isSubmitting = true;
            ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
            new Thread(){
                @Override
                public void run() {
                    submit();
                    isSubmitting = false;
                }
            }.start();
        }
    }

    private void submit(){

        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", UserBiz.getUid());
            jo.put("deviceType", "1");
            jo.put("deviceId", SystemUtils.getDeviceId(this));
            jo.put("token", UserBiz.getToken());
            jo.put("chnl", requestBean.chnl);
            jo.put("aid", requestBean.aid);

            JSONObject jsonObject = HttpService.requestValid(UrlBean.getPayCharge(), "POST", jo);
            // A missing code defaults to "-1", so it fails the "200" check like any other non-200
            // reply.
            String code = JSONUtils.getString(jsonObject, "code", "-1");
            if(!"200".equals(code)){
                Message msg = Message.obtain();
                msg.what = MsgBean.MSG_TOAST;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // A missing ret parses as "{}", giving state "0" and the fallback payment-failed text.
            String retStr = JSONUtils.getString(jsonObject, "ret", "{}");
            JSONObject retJson = new JSONObject(retStr);
            // State "-1" shows the generic error, "1" launches a payment client, and "0" shows the
            // server message. For other states or an unrecognised type no message reaches the
            // handler; an exception shows the generic error.
            String state = JSONUtils.getString(retJson, "state", "0");
            if("-1".equals(state)){
                Message msg = Message.obtain();
                msg.what = MsgBean.MSG_TOAST;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            if("1".equals(state)){
                // getJSONObject throws if result is missing, which ends in the catch with the
                // generic toast.
                JSONObject result = retJson.getJSONObject("result");
                String payType = JSONUtils.getString(result, "type", "");
                if(ConstBean.PAY_TYPE_PINGPP.equals(payType)) {

                    Message msg = Message.obtain();
                    // The charge is passed on as a raw JSON string; without it, "{}" is handed to
                    // startPingpp.
                    msg.obj = JSONUtils.getString(result, "charge", "{}");
                    msg.what = MsgBean.MSG_ACTION_START_PAY_CLIENT;
                    handler.sendMessage(msg);
                    return;
                } else if(ConstBean.PAY_TYPE_WX.equals(payType)){
                    Message msg = Message.obtain();
                    PayWXReqBean reqBean = new PayWXReqBean();
                    // Each field is copied as a string, or "" when absent; the reply key is
                    // "timestamp" while the bean field is timeStamp.
                    reqBean.appId = JSONUtils.getString(result, "appId", "");
                    reqBean.nonceStr = JSONUtils.getString(result, "nonceStr", "");
                    reqBean.packageValue = JSONUtils.getString(result, "packageValue", "");
                    reqBean.partnerId = JSONUtils.getString(result, "partnerId", "");
                    reqBean.timeStamp = JSONUtils.getString(result, "timestamp", "");
                    reqBean.sign = JSONUtils.getString(result, "sign", "");
                    reqBean.prepayId = JSONUtils.getString(result, "prepayId", "");
                    msg.obj = reqBean;
                    msg.what = MsgBean.MSG_ACTION_START_PAY_WX_DIRECT;
                    handler.sendMessage(msg);
                    return;
                }
            }
            if("0".equals(state)){
                Message msg = Message.obtain();
                msg.obj = JSONUtils.getString(retJson, "rspMsg", "支付失败，请重试或更换支付方式");
                msg.what = MsgBean.MSG_TOAST;
                handler.sendMessage(msg);
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = MsgBean.MSG_TOAST;
            msg.obj = getResources().getString(R.string.msg_invalid_request);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request code 1010 whose pay_result is "success" closes the
        // screen; any other outcome leaves it open so the user can try again.
        if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                Intent i = new Intent();
                i.putExtra("type", type);
                setResult(RESULT_OK, i);
                finish();
                return;
            }
        }
    }

    private void startPayClient(String charge) {
        PaySDK.startPingpp(this, charge);
    }
    private void startWXPay(ActPay act, PayWXReqBean reqBean) {
        PaySDK.startWXPay(this, reqBean);
    }

    /**
     * Created in onCreate before the confirm button gets its listener, so the worker thread finds
     * it set.
     */
    private MyHandler handler;
    /**
     * MSG_ACTION_START_PAY_CLIENT starts Ping++, MSG_ACTION_START_PAY_WX_DIRECT starts WeChat,
     * MSG_TOAST shows a toast, MSG_DIALOG shows a dialog, and MSG_ERROR only hides the progress
     * dialog.
     */
    private static class MyHandler extends Handler{
        /**
         * Weak, so queued messages do not keep a closed screen alive; messages that arrive after
         * the activity is collected are dropped.
         */
        WeakReference<ActPay> activity;
        MyHandler(ActPay act){
            activity = new WeakReference<>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            ActPay act = activity.get();
            if(act == null)
                return;
            switch (msg.what){
                case MsgBean.MSG_TOAST :

                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MsgBean.MSG_DIALOG :

                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    break;
                case MsgBean.MSG_ACTION_START_PAY_CLIENT :

                    ProgressUtils.hideProgress();
                    // The cast matches submit, which puts the charge string in obj for this case.
                    act.startPayClient((String) msg.obj);
                    break;
                case MsgBean.MSG_ERROR :

                    ProgressUtils.hideProgress();
                    break;
                case MsgBean.MSG_ACTION_START_PAY_WX_DIRECT :

                    ProgressUtils.hideProgress();
                    act.startWXPay(act, (PayWXReqBean) msg.obj);
                    break;

            }
        }
    }
}
