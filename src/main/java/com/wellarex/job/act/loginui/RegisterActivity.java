/*
 * Runs the first step of phone registration: the user enters a phone number, requests an SMS code,
 * types the code, ticks the agreement checkbox and submits. The code request and the code check
 * each run on their own background thread and post their result to MyHandler. The handler hides
 * the progress dialog and then shows a toast or a dialog, or starts RegisterActivity2 when the
 * check succeeds. A TimeLeft thread sends a tick every second, computed from lastTimeTick, and the
 * handler shows the countdown on the SMS label and makes the label clickable again once the count
 * goes negative. When the second step returns RESULT_OK, this screen finishes as well.
 */
package com.wellarex.job.act.loginui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.job.R;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.util.DateTimeUtils;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    EditText etRegUser;
    EditText etRegValid;
    Button mSubmitBtn;
    MyHandler handler;
    CheckBox cb;

    /**
     * Null means no countdown is running; getValidCode creates a countdown only when this is null,
     * and the handler sets it back to null when the count drops below zero.
     */
    TimeLeft timer = null;
    /**
     * Set just before each code request starts; getTimeLeft measures the countdown from this
     * value.
     */
    long lastTimeTick = 0;
    /**
     * Shared monitor: TimeLeft waits on it while paused, and getValidCode resumes the thread and
     * notifies it while holding this lock.
     */
    Object mPauseLock = new Object();
    /**
     * Request code for RegisterActivity2; onActivityResult matches it to close this screen after
     * registration succeeds.
     */
    private static final int STEP_2 = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_register_step_one);

        ((TextView) findViewById(R.id.tv_navigation_label)).setText(R.string.login_register_hint);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);
        findViewById(R.id.tv_register_sms_call).setOnClickListener(this);

        etRegUser = findViewById(R.id.et_register_username);
        etRegValid = findViewById(R.id.et_register_auth_code);
        etRegUser.addTextChangedListener(this);
        etRegValid.addTextChangedListener(this);
        mSubmitBtn = findViewById(R.id.bt_register_submit);
        mSubmitBtn.setOnClickListener(this);

        cb = findViewById(R.id.checkbox_sms);

        // Created before any click can start a background thread that posts to it.
        handler = new MyHandler(this);

        LinearLayout ll = findViewById(R.id.checkbox_ll_sms);
        TextView tv = findViewById(R.id.checkbox_tv_sms);
        // This local shadows the field, but both come from the same view id, so the listener below
        // is bound to the checkbox the field refers to.
        CheckBox cb = findViewById(R.id.checkbox_sms);
        TextView tips = findViewById(R.id.checkbox_tips_sms);
        initAndBindCheckBox(ll, tv, cb, tips);
    }

    /**
     * Only changes how the button looks and never disables clicks, because submitting still passes
     * through checkCheckBoxStatus and checkValid. The bright style needs the checkbox ticked and
     * both trimmed fields non-empty; any other case gets the locked style.
     */
    private void checkRegBtnState(boolean checked) {
        if(checked) {
            String phone = etRegUser.getText().toString().trim();
            String code = etRegValid.getText().toString().trim();
            if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                mSubmitBtn.setBackgroundResource(R.drawable.bg_login_submit_lock);
                mSubmitBtn.setTextColor(getResources().getColor(R.color.account_lock_font_color));
            }else {
                mSubmitBtn.setBackgroundResource(R.drawable.bg_login_submit);
                mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
            }
        }else {
            mSubmitBtn.setBackgroundResource(R.drawable.bg_login_submit_lock);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.account_lock_font_color));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ib_navigation_back) {
            finish();
        }else if(id == R.id.tv_register_sms_call) {
            // Both the SMS request and the submit need the agreement checkbox ticked; if it isn't,
            // checkCheckBoxStatus shows the tip and nothing is sent.
            if(checkCheckBoxStatus()){
                getValidCode();
            }
        }else if(id == R.id.bt_register_submit) {
            if(checkCheckBoxStatus()){
                checkValid();
            }
        }
    }

    private void checkValid() {
        if(!cb.isChecked()) {
            ToastUtils.showToast(this, "请先阅读并同意服务条款");
            return;
        }
        String phone = etRegUser.getText().toString().trim();
        String code = etRegValid.getText().toString().trim();
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, "请填写验证码");
            return;
        }

        // Removing the listener stops repeated taps from starting a second request; the listener
        // is bound again on a non-200 reply and again when the thread ends.
        findViewById(R.id.bt_register_submit).setOnClickListener(null);

        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String phone = etRegUser.getText().toString().trim();
                    String code = etRegValid.getText().toString().trim();
                    JSONObject json = new JSONObject();
                    json.put("deviceType", "1");
                    json.put("deviceId", SystemUtils.getDeviceId(RegisterActivity.this));
                    json.put("phone", phone);
                    json.put("code", code);
                    // The reply is expected to carry "code" and a "ret" string; "ret" is itself
                    // JSON holding "state" and "rspMsg".
                    json = HttpService.requestValid(UrlBean.getRegCheckCode(), "POST", json);
                    // A missing "code" defaults to "-1", so it is handled like any reply other
                    // than "200".
                    String respCode = JSONUtils.getString(json, "code", "-1");
                    if(!"200".equals(respCode)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        findViewById(R.id.bt_register_submit).setOnClickListener(RegisterActivity.this);
                        return;
                    }

                    String ret = JSONUtils.getString(json, "ret", "");
                    json = new JSONObject(ret);
                    String state = json.getString("state");
                    Message msg = Message.obtain();
                    // Only state "1" moves on to step two; "0" and any other value show the
                    // server's rspMsg in a dialog.
                    if("0".equals(state)) {
                        msg.what = MsgBean.MSG_DIALOG;
                    }else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_SUCCESS;
                    }else {
                        msg.what = MsgBean.MSG_DIALOG;
                    }
                    // Neither branch above sets obj, so the dialog text is rspMsg, or an empty
                    // string if it is absent.
                    if(msg.obj == null) {
                        msg.obj = JSONUtils.getString(json, "rspMsg", "");
                    }
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.exception_occur);
                    handler.sendMessage(msg);
                }
                findViewById(R.id.bt_register_submit).setOnClickListener(RegisterActivity.this);
            }
        };
        thread.start();
    }

    /**
     * Opens the terms page in ActWebView, using the URL from a string resource and letting that
     * screen replace its title.
     */
    public void startUserProtocal() {
        Intent intent = new Intent();
        intent.setClass(this, ActWebView.class);
        intent.putExtra("url", getString(R.string.url_ruanjianxieyi));
        intent.putExtra("allowResetTitle", true);
        startActivity(intent);
    }

    public void startPrivacyProtocal() {
        Intent intent = new Intent();
        intent.setClass(this, ActWebView.class);
        intent.putExtra("url", getString(R.string.url_privacy));
        intent.putExtra("allowResetTitle", true);
        startActivity(intent);
    }

    /**
     * Does nothing if the trimmed phone number is empty; the label is dimmed in that case by
     * afterTextChanged.
     */
    public void getValidCode() {
        if(TextUtils.isEmpty(etRegUser.getText().toString().trim())) {
            return;
        }

        // The label stays unbound and dimmed, even if the request fails, until the countdown runs
        // out and the handler binds it again.
        findViewById(R.id.tv_register_sms_call).setOnClickListener(null);
        findViewById(R.id.tv_register_sms_call).setAlpha(0.4f);

        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        Thread thread = new Thread () {
            @Override
            public void run() {
                String phone = etRegUser.getText().toString().trim();
                try {
                    JSONObject json = new JSONObject();
                    json.put("phone", phone);
                    json.put("deviceType", "1");
                    json.put("deviceId", SystemUtils.getDeviceId(RegisterActivity.this));
                    json = HttpService.requestValid(UrlBean.getRegGetCode(), "POST", json);
                    String code = JSONUtils.getString(json, "code", "-1");
                    if(!"200".equals(code)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        return;
                    }

                    String ret = JSONUtils.getString(json, "ret", "");
                    json = new JSONObject(ret);
                    String state = json.getString("state");
                    Message msg = Message.obtain();
                    if("0".equals(state)) {
                        msg.what = MsgBean.MSG_DIALOG;
                    }else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getString(R.string.sms_send);
                    }else {
                        msg.what = MsgBean.MSG_DIALOG;
                    }
                    if(msg.obj == null) {
                        msg.obj = JSONUtils.getString(json, "rspMsg", "");
                    }
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.exception_occur);
                    handler.sendMessage(msg);
                }
            }
        };
        // Recorded before the thread starts, so the 60-second wait counts from the request and not
        // from the reply.
        lastTimeTick = DateTimeUtils.getTimeTickLongNow();
        thread.start();

        // Only one countdown thread runs at a time. TimeLeft starts paused and blocks in wait()
        // until tryResume clears the flag and notifyAll wakes it, both done under the same lock.
        if(timer == null) {
            timer = new TimeLeft();
            timer.start();

            synchronized (mPauseLock) {
                timer.tryResume();
                mPauseLock.notifyAll();//通知所有线程可以继续执行
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit to either field. The SMS label's brightness depends only on the phone
        // field; the submit style is recomputed from both fields.
        int len = etRegUser.getText().toString().trim().length();
        if(len > 0) {
            findViewById(R.id.tv_register_sms_call).setAlpha(1f);
        }else {
            findViewById(R.id.tv_register_sms_call).setAlpha(0.4f);
        }

        checkRegBtnState(cb.isChecked());
    }

    /**
     * Holds the activity through a WeakReference so queued messages don't keep it reachable; once
     * it has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity> activity;

        MyHandler(RegisterActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity act = activity.get();
            if(act == null)
                return;

            switch (msg.what) {
                case MsgBean.MSG_TOAST:
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String)msg.obj);
                    break;
                case MsgBean.MSG_DIALOG:
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String)msg.obj, R.string.sure, null);
                    break;
                case MsgBean.MSG_SUCCESS:
                    ProgressUtils.hideProgress();

                    // Step two receives the phone number and code as they are typed now, not as
                    // they were sent to the server.
                    String phone = act.etRegUser.getText().toString().trim();
                    String code = act.etRegValid.getText().toString().trim();

                    Intent intent = new Intent();
                    intent.setClass(act, RegisterActivity2.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", code);
                    act.startActivityForResult(intent, STEP_2);
                    break;
                // Countdown tick. arg1 holds the seconds left, computed by TimeLeft.getTimeLeft.
                case MsgBean.MSG_ACTION_RESET_ITEM:   //each 1 second
                    TextView tv = act.findViewById(R.id.tv_register_sms_call);
                    if(tv == null)
                        return;

                    int secondsLeft = msg.arg1;
                    // From 60 down to 0 the label shows "(n)". At the first negative value the
                    // label gets its hint text back, becomes clickable and the thread is stopped.
                    if(secondsLeft >= 0) {
                        tv.setText("("+secondsLeft+")");
                        tv.setAlpha(0.4f);
                    }else {
                        tv.setText(R.string.register_sms_hint);
                        tv.setOnClickListener(act);
                        tv.setAlpha(1f);
                        if(act.timer != null) {
                            // tryStop only sets a flag, so the thread leaves its loop after its
                            // current sleep; clearing the field lets the next request create a new
                            // TimeLeft.
                            act.timer.tryStop();
                            act.timer = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity2 sets RESULT_OK only when registration succeeds, so this first step
        // closes behind it.
        if(resultCode == RESULT_OK) {
            if(requestCode == STEP_2){
                finish();
            }
        }
    }

    /**
     * Ticking the checkbox hides the tip; unticking does not show it again, because only
     * checkCheckBoxStatus shows it.
     */
    private void initAndBindCheckBox(LinearLayout ll, TextView tv, CheckBox cb, TextView tips) {

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    tips.setVisibility(View.INVISIBLE);
                }
            }
        });

        //点击外部区域，也勾选按钮
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and fires its change listener, so tapping the
                // row acts like tapping the box.
                cb.performClick();
            }
        });

        //点击部分文字超链接的响应
        String strAgreeProtocol = getString(R.string.str_agreeprotol);
        String protocalName_1 = getString(R.string.protocal_name_1);
        String protocalName_2 = getString(R.string.protocal_name_2);
        // The spans below need both names to appear in the text, with name 1 before name 2,
        // because setSpan rejects a -1 start. For example, with length 20, name 1 at 5–9 and name
        // 2 at 12–16: 0–5 toggles the box, 5–9 opens the terms, 9–12 has no click, 12–16 opens the
        // privacy policy and 16–20 toggles the box.
        int startIndex_1 = strAgreeProtocol.indexOf(protocalName_1);
        int startIndex_2 = strAgreeProtocol.indexOf(protocalName_2);

        SpannableString spannableString = new SpannableString(strAgreeProtocol);
        int color = getResources().getColor(R.color.white);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // Colors the whole text white.
        spannableString.setSpan(colorSpan, 0, strAgreeProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickAllSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if (view instanceof TextView) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                }
                cb.performClick();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                //去除下划线
                textPaint.setUnderlineText(false);
            }
        };
        // Tapping the text before the first name toggles the checkbox, just as tapping the row
        // does.
        spannableString.setSpan(clickAllSpan, 0, startIndex_1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                // The last open time is stored as a tag on the TextView, and a tap within 1000 ms
                // of it is ignored. Both links share the same view and tag key, so a tap on the
                // other link within that second is ignored too.
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if(lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    startUserProtocal();
                }
            }
        };
        spannableString.setSpan(clickSpan1, startIndex_1, startIndex_1 + protocalName_1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去除下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if(lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    startPrivacyProtocal();
                }
            }
        };
        // Covers the privacy name, using the same one-second guard as the terms link.
        spannableString.setSpan(clickSpan2, startIndex_2, startIndex_2 + protocalName_2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickAllSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {

                if (view instanceof TextView) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                }
                cb.performClick();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                //去除下划线
                textPaint.setUnderlineText(false);
            }
        };
        // Tapping the text after the second name toggles the checkbox.
        spannableString.setSpan(clickAllSpan2, startIndex_2 + protocalName_2.length(), strAgreeProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());//不设置不能生效
        // A transparent highlight stops a colored flash on the tapped span.
        tv.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Loops until stopped: waits while paused, posts the seconds left to the handler, then sleeps
     * one second.
     */
    private class TimeLeft extends Thread {
        /**
         * Starts paused, so the thread blocks right after start() until getValidCode resumes it.
         */
        private boolean pause = true;
        private boolean stop = false;

        private int secondsLeft = 0;
        private Message msg;

        @Override
        public void run() {
            while (!stop) {
                synchronized (mPauseLock) {
                    // Interrupts are ignored here; the loop checks the pause flag again and keeps
                    // waiting.
                    while (pause) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Computed from elapsed time rather than by counting ticks, so a late sleep
                // doesn't shift the displayed count.
                secondsLeft = getTimeLeft();
                msg = Message.obtain();
                msg.arg1 = secondsLeft;
                msg.what = MsgBean.MSG_ACTION_RESET_ITEM;
                handler.sendMessage(msg);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void tryStop() {
            stop = true;
        }

        public void tryPause() {
            pause = true;
        }

        public void tryResume() {
            pause = false;
        }

        /**
         * Returns 60 plus the elapsed ticks divided by 1000, a negative number that truncates
         * toward zero. For example, 500 ticks after the request gives 60, 60500 gives 0 and 61000
         * gives -1, which ends the countdown.
         */
        private int getTimeLeft() {
            long timeTickLongNow = DateTimeUtils.getTimeTickLongNow();
            long intervalTick = lastTimeTick - timeTickLongNow;
            return (int) (60 + (intervalTick / 1000));
        }
    }

    /**
     * Looks up the checkbox and tip by id. If the box is ticked, it hides the tip and returns
     * true; otherwise it shows the tip and returns false.
     */
    private boolean checkCheckBoxStatus() {
        CheckBox cb = findViewById(R.id.checkbox_sms);
        TextView tips = findViewById(R.id.checkbox_tips_sms);
        if(cb != null && cb.isChecked()) {
            tips.setVisibility(View.INVISIBLE);
            return true;
        }

        if(cb != null)
            tips.setVisibility(View.VISIBLE);
        return false;
    }
}
