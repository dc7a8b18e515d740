/*
 * Runs a two-step flow against the server for the phone number stored by ClientDataBiz: request an
 * SMS code, then submit that code. Each request runs on a new worker thread, posts JSON through
 * HttpService with device, phone, uid and token, and reports back only by sending a Message to
 * MyHandler. MyHandler runs on the main thread and turns each message into a toast, a dialog, a
 * success step or the start of the resend countdown. The countdown shares time and tvReSend with
 * timeRunnable and keeps the resend button disabled while it runs. A success clears the user info
 * and sets RESULT_OK for the caller.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.InputMethodUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActZhuxiao extends Activity {
    private EditText editText;
    private TextView tvReSend;
    private View tips;
    private CheckBox checkBox;
	
	/**
	 * Read once in initView and sent with both requests.
	 */
	private String phone;
    private final int maxTime=60;
    /**
     * Counts down from maxTime, 60, one step per second while the resend button is disabled.
     */
    private int time=maxTime;
    /**
     * Each run lowers the count by one and rewrites the button text, then posts itself on tvReSend
     * again after 1000 ms until time reaches 0. At 0 it enables the button and sets
     * zhuxiao_text11. Starting from 60, the first run shows 59, so the button comes back about 59
     * s after the countdown starts.
     */
    private Runnable timeRunnable=new Runnable(){
        @Override
        public void run() {
            time--;
            setReSendTime();
            if(time<=0){
                tvReSend.setEnabled(true);
                tvReSend.setText(R.string.zhuxiao_text11);
            }else{
                tvReSend.postDelayed(timeRunnable,1000);
            }
        }
    };

	/**
	 * Built on the main thread in onCreate, so its messages are handled there. The worker threads
	 * reach the UI only through it.
	 */
	MyHandler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhuxiao);
		handler=new MyHandler(this);
        initView();
    }

    private void initView(){
        this.findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText= this.findViewById(R.id.et_edit0);
        tvReSend=this.findViewById(R.id.tv_text3);
        tips=this.findViewById(R.id.layout_content0);
        tvReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSms();
            }
        });
        this.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipsDialog();
            }
        });
        TextView tvPhone = this.findViewById(R.id.tv_text1);
        phone = ClientDataBiz.getPhone();
        tvPhone.setText(phone);
        // Hides the tips panel; nothing in this class shows it again.
        findViewById(R.id.btn_action0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tips.setVisibility(View.GONE);
            }
        });
        checkBox= findViewById(R.id.checkbox1);
        // Opens ActWebView on the address held in the url_zhuxiao string resource.
        findViewById(R.id.tv_text5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(ActZhuxiao.this, ActWebView.class);
                intent.putExtra("url", ActZhuxiao.this.getString(R.string.url_zhuxiao));
                startActivity(intent);
            }
        });
    }

    /**
     * Shows progress, then sends the SMS request on a new thread. A reply code other than "200",
     * an unparsable ret, a missing state or any exception each end in the msg_invalid_request
     * toast, and that toast message also hides the progress.
     */
    private void resendSms(){
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("deviceType", "1");
                    reqJson.put("deviceId", SystemUtils.getDeviceId(ActZhuxiao.this));
                    reqJson.put("phone", phone);
					reqJson.put("uid", UserBiz.getUid());
                    reqJson.put("token", UserBiz.getToken());
					String url = UrlBean.getZhuxiaoSms();
                    JSONObject jobj = HttpService.requestValid(url, "POST", reqJson);
                    // A missing code defaults to "-1", which fails the "200" test.
                    String code = JSONUtils.getString(jobj, "code", "-1");

                    if (!"200".equals(code)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
						return;
                    }

                    String ret = JSONUtils.getString(jobj, "ret", "");
                    // ret holds JSON as a string. If ret is absent, the "" default makes the
                    // JSONObject constructor throw, and the catch below reports it.
                    JSONObject jret = new JSONObject(ret);
                    String state = jret.getString("state");
                    Message msg = Message.obtain();
					// State "0" shows rspMsg in a dialog; with no rspMsg, the null check below
					// falls back to "".
					if("0".equals(state)) {
						msg.what = MsgBean.MSG_DIALOG;
					} else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_TOAST;
						msg.obj = JSONUtils.getString(jret, "rspMsg", getString(R.string.zhuxiao_text8, phone));
						// State "1" starts the countdown. MSG_TIMER_TIMESTART is queued before the toast
						// message, so the timer starts first.
						handler.sendEmptyMessage(MsgBean.MSG_TIMER_TIMESTART);
                    }
					
					// Only messages with no text yet get here, such as state "0" or any other
					// state; they take rspMsg or an empty string.
					if(msg.obj == null) {
						msg.obj = JSONUtils.getString(jret, "rspMsg", "");
					}
					
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.msg_invalid_request);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Must run on the UI thread; it is reached through MSG_TIMER_TIMESTART. Disabling the button
     * blocks new requests until the countdown ends.
     */
    private void startTimer(){
        // Resets the count to 60 first, so each countdown starts full. post queues the first tick
        // instead of running it here.
        time=maxTime;
        tvReSend.setEnabled(false);
        tvReSend.post(timeRunnable);
    }

    /**
     * zhuxiao_text10 is used as a format string, with the remaining seconds as its argument.
     */
    private void setReSendTime(){
        String format=getString(R.string.zhuxiao_text10);
        tvReSend.setText(String.format(format,time));
    }
    /**
     * Requires the checkbox first, then a non-empty code. doZhuxiao runs only from the dialog's
     * positive button.
     */
    private void showTipsDialog(){
        if(!checkBox.isChecked()){
            ToastUtils.showToast(this, getString(R.string.zhuxiao_label15));
            return;
        }
        if(TextUtils.isEmpty(editText.getText().toString())){
            ToastUtils.showToast(this, getString(R.string.zhuxiao_input_validcode));
            return;
        }
        // The positive button is the only path to doZhuxiao. The cancel button gets a null
        // listener.
        DialogUtils.showDialog(this, R.string.dlg_title, R.string.zhuxiao_label4, R.string.zhuxiao_label5,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doZhuxiao();
                    }
                }, R.string.cancel, null);
    }

    /**
     * Checks the code again, shows progress, and posts the same fields as resendSms plus sms to
     * UrlBean.getZhuxiao on a new thread. The local code is captured by the thread.
     */
    private void doZhuxiao(){
        String code = editText.getText ().toString();
        if(TextUtils.isEmpty(code)){
            ToastUtils.showToast(this, getString(R.string.zhuxiao_input_validcode));
            return;
        }
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);

        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("deviceType", "1");
                    reqJson.put("deviceId", SystemUtils.getDeviceId(ActZhuxiao.this));
                    reqJson.put("phone", phone);
                    // This is the SMS code the user typed.
                    reqJson.put("sms", code);
					reqJson.put("uid", UserBiz.getUid());
                    reqJson.put("token", UserBiz.getToken());
					String url = UrlBean.getZhuxiao();
                    JSONObject jobj = HttpService.requestValid(url, "POST", reqJson);
                    String respCode = JSONUtils.getString(jobj, "code", "-1");

                    // Same failure path as in resendSms: the generic toast and no dialog.
                    if (!"200".equals(respCode)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
						return;
                    }

                    String ret = JSONUtils.getString(jobj, "ret", "");
                    JSONObject jret = new JSONObject(ret);
                    String state = jret.getString("state");
                    Message msg = Message.obtain();
					// State "0" shows a dialog and stays on the screen. State "1" goes to the
					// success case, MSG_SUCCESS.
					if("0".equals(state)) {
						msg.what = MsgBean.MSG_DIALOG;
					} else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_SUCCESS;
						msg.obj = JSONUtils.getString(jret, "rspMsg", getString(R.string.zhuxiao_label3));
                    }
					
					// Covers state "0" and any other state. Unlike resendSms, the fallback text
					// here is zhuxiao_label3, not an empty string.
					if(msg.obj == null) {
						msg.obj = JSONUtils.getString(jret, "rspMsg", getString(R.string.zhuxiao_label3));
					}
					
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.msg_invalid_request);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard tied to the code field when the screen is destroyed.
        InputMethodUtils.hide(this, editText);
    }
	
	/**
	 * Static and holding only a weak reference, so a queued message does not keep a closed
	 * activity in memory.
	 */
	private static class MyHandler extends Handler {
        WeakReference<ActZhuxiao> activity;
        
        MyHandler(ActZhuxiao act) {
            activity = new WeakReference<ActZhuxiao>(act);
        }
        
        @Override
        public void handleMessage(Message msg) {
           final ActZhuxiao act = activity.get();
           // Messages that arrive after the activity is gone or finishing are dropped.
           if(act == null || act.isFinishing()) {
               return;
           }
            switch (msg.what) {
                case MsgBean.MSG_TOAST: {
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    return;
                }
                case MsgBean.MSG_DIALOG: {
                    ProgressUtils.hideProgress();
                    
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    return;
                }
                case MsgBean.MSG_SUCCESS: {//注销成功
                    ProgressUtils.hideProgress();
                    
                    // The dialog's button finishes the activity, but clearUserInfo and setResult
                    // below run at once, before the user presses it. The caller sees RESULT_OK
                    // when this activity closes.
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    UserBiz.clearUserInfo();
                    act.setResult(RESULT_OK);
                    return;
                }
				// Only starts the countdown. The MSG_TOAST message that follows hides the progress.
				case MsgBean.MSG_TIMER_TIMESTART: {
                    act.startTimer();
                } break;
            }
        }
    }
}
