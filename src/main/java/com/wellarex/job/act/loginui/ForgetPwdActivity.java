/*
 * Lets a user reset a forgotten password using a phone number, an SMS verification code and a new
 * password, after ticking an agreement checkbox. Typing in any of the three fields restyles the
 * submit button. The SMS link fetches a code on a worker thread while a TimeLeft countdown thread
 * keeps the link disabled for about a minute. Submission also runs on a worker thread and posts
 * the hashed password to the server. Both worker threads and the countdown report only through
 * MyHandler messages, which update the views on the main thread; the activity shares lastTimeTick,
 * timer and mPauseLock with the countdown.
 */
package com.wellarex.job.act.loginui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.wellarex.job.util.MD5Utils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The activity is the click listener for the back button, submit button and SMS link, and the text
 * watcher for all three inputs, so one onClick and one afterTextChanged serve every view.
 */
public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    EditText etPhone;
    EditText etValidCode;
    EditText etPwd;

    Button btnSubmit;
    TextView tvSmsCode;

    /**
     * Tick recorded when the last code request started; TimeLeft measures the countdown from it,
     * so it must be set before the timer resumes.
     */
    long lastTimeTick = 0;
    /**
     * Running countdown, or null when none is active; getValidCode only creates a new one while
     * this is null, and the handler clears it once the count drops below zero.
     */
    TimeLeft timer = null;
    /**
     * Monitor the countdown waits on while paused; resuming means clearing the pause flag and
     * calling notifyAll while holding this lock.
     */
    Object mPauseLock = new Object();

    MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retrieve_pwd);

        // Created before any listener is attached, since both worker threads and the countdown
        // post to it.
        handler = new MyHandler(this);
        ((TextView) findViewById(R.id.tv_navigation_label)).setText(R.string.login_forget_hint2);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);

        etPhone = findViewById(R.id.et_retrieve_tel);
        etValidCode = findViewById(R.id.et_retrieve_code_input);
        etPwd = findViewById(R.id.et_reset_pwd);

        etPhone.addTextChangedListener(this);
        etValidCode.addTextChangedListener(this);
        etPwd.addTextChangedListener(this);

        tvSmsCode = findViewById(R.id.retrieve_sms_call);
        tvSmsCode.setOnClickListener(this);
        btnSubmit = findViewById(R.id.bt_retrieve_submit);
        btnSubmit.setOnClickListener(this);

        // The four views are the row, the agreement text, the checkbox and its warning hint;
        // checkCheckBoxStatus looks up the checkbox and hint again by the same ids.
        initAndBindCheckBox(
                findViewById(R.id.checkbox_ll_sms),
                findViewById(R.id.checkbox_tv_sms),
                findViewById(R.id.checkbox_sms),
                findViewById(R.id.checkbox_tips_sms)
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_navigation_back:
                finish();
                break;
            // Submitting needs the agreement checkbox ticked; when it is not, the warning hint is
            // shown and nothing is sent.
            case R.id.bt_retrieve_submit:
                if (checkCheckBoxStatus())
                    submit();
                break;
            case R.id.retrieve_sms_call:
                getValidCode();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit in any of the three fields, so the button style always matches the
     * current contents.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 检查输入框是否全部有效
        checkSubmitState();
    }

    /**
     * Returns whether all fields are filled and the trimmed password is at least six characters.
     * Along the way it dims the SMS link when the phone field is empty and swaps the submit button
     * between locked and active styles. It only changes appearance: the button stays clickable,
     * which is why submit calls this again before sending.
     */
    private boolean checkSubmitState() {
        String phone = etPhone.getText().toString().trim();
        String code = etValidCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        // Only the alpha changes here; whether the link reacts to taps depends on its listener,
        // which is set and cleared elsewhere.
        if (phone.length() > 0)
            findViewById(R.id.retrieve_sms_call).setAlpha(1f);
        else
            findViewById(R.id.retrieve_sms_call).setAlpha(0.4f);

        // Values are trimmed, so "  12345 " counts as five characters and keeps the button locked.
        if (TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(code)
                || TextUtils.isEmpty(pwd)
                || pwd.length() < 6) {
            btnSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            btnSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
            return false;
        } else {
            btnSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            btnSubmit.setTextColor(getResources().getColor(R.color.white));
            return true;
        }
    }

    /**
     * Validates again, detaches the button listener, then sends on a new thread; the listener is
     * reattached on the main thread once the request ends, whichever way it ends.
     */
    public void submit() {
        if (!checkSubmitState())
            return;
        // 防止连续点击
        btnSubmit.setOnClickListener(null);
        // The handler hides this progress dialog when it receives any toast, dialog or success
        // message.
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        final String phone = etPhone.getText().toString().trim();
        final String code = etValidCode.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("deviceType", "1");
                    reqJson.put("deviceId", SystemUtils.getDeviceId(ForgetPwdActivity.this));
                    reqJson.put("phone", phone);
                    reqJson.put("code", code);
                    // Only the MD5 of the trimmed password leaves the device.
                    reqJson.put("password", MD5Utils.stringToMD5(pwd));
                    JSONObject jObj = HttpService.requestValid(UrlBean.getForgetRestPwdBySms(), "POST", reqJson);
                    // A missing code field defaults to "-1", so a malformed reply takes the
                    // invalid-request branch.
                    String respCode = JSONUtils.getString(jObj, "code", "-1");
                    if (!"200".equals(respCode)) {
                        Message message = Message.obtain();
                        message.what = MsgBean.MSG_TOAST;
                        message.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(message);
                        // The listener is reattached here because the return below leaves the try
                        // block and skips the restore step after the catch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmit.setOnClickListener(ForgetPwdActivity.this);
                            }
                        });
                        return;
                    }
                    // If ret is absent, the empty string fails to parse, and a missing state key
                    // also throws; both end in the catch, which shows the generic error toast.
                    String ret = JSONUtils.getString(jObj, "ret", "");
                    JSONObject jRet = new JSONObject(ret);
                    String state = jRet.getString("state");
                    Message message = Message.obtain();
                    // Any state other than "1" shows the server's message in a dialog.
                    if ("0".equals(state)) {
                        message.what = MsgBean.MSG_DIALOG;
                    } else if ("1".equals(state)) {
                        message.what = MsgBean.MSG_SUCCESS;
                    } else {
                        message.what = MsgBean.MSG_DIALOG;
                    }
                    // The message was just obtained, so obj is still null and the server's rspMsg
                    // is always used as the text, including on success.
                    if (message.obj == null) {
                        message.obj = JSONUtils.getString(jRet, "rspMsg", "");
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = MsgBean.MSG_TOAST;
                    message.obj = getResources().getString(R.string.exception_occur);
                    handler.sendMessage(message);
                }
                // 恢复提交按钮的点击
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSubmit.setOnClickListener(ForgetPwdActivity.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Requests an SMS code for the phone number and starts the countdown. The link is disabled at
     * once and is only re-enabled by the handler when the countdown runs out, even if the request
     * fails.
     */
    public void getValidCode() {
        // 检查手机号码是否有效
        if (TextUtils.isEmpty(etPhone.getText().toString().trim()))
            return;
        // 防止连续点击
        tvSmsCode.setOnClickListener(null);
        tvSmsCode.setAlpha(0.4f);
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        // Set on the main thread before the timer is created, so the first tick already measures
        // from this request.
        lastTimeTick = DateTimeUtils.getTimeTickLongNow();
        new Thread() {
            @Override
            public void run() {
                String phone = etPhone.getText().toString().trim();
                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("phone", phone);
                    reqJson.put("deviceType", "1");
                    reqJson.put("deviceId", SystemUtils.getDeviceId(ForgetPwdActivity.this));
                    JSONObject obj = HttpService.requestValid(
                            UrlBean.getForgetGetCode(), "POST", reqJson);
                    String code = JSONUtils.getString(obj, "code", "-1");
                    if (!"200".equals(code)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        // Unlike submit, nothing is restored here; the countdown started below
                        // brings the link back.
                        return;
                    }
                    String ret = JSONUtils.getString(obj, "ret", "");
                    JSONObject jObj = new JSONObject(ret);
                    String state = jObj.getString("state");
                    Message msg = Message.obtain();
                    if ("0".equals(state)) {
                        msg.what = MsgBean.MSG_DIALOG;
                    } else if ("1".equals(state)) {
                        // On success the local "sent" string replaces the server message, so the
                        // rspMsg lookup below only fills in the dialog cases.
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getString(R.string.sms_send);
                    } else {
                        msg.what = MsgBean.MSG_DIALOG;
                    }
                    if (msg.obj == null) {
                        msg.obj = JSONUtils.getString(jObj, "rspMsg", "");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.exception_occur);
                    handler.sendMessage(msg);
                }
            }
        }.start();

        // The link has no listener while a countdown runs, so this is normally reached only after
        // the previous timer has been cleared; the guard still prevents a second countdown thread.
        if (timer == null) {
            timer = new TimeLeft();
            timer.start();

            // The thread starts paused and blocks in wait. Clearing the flag and notifying under
            // the same lock wakes it, whether it is already waiting or has not yet reached the
            // wait.
            synchronized (mPauseLock) {
                timer.tryResume();
                mPauseLock.notifyAll();
            }
        }
    }

    /**
     * Static with a weak reference, so messages still queued from worker or timer threads do not
     * keep a finished activity alive. Messages that arrive after the activity is collected are
     * dropped. Codes: MSG_TOAST shows a toast, MSG_DIALOG shows a dialog with the server message,
     * MSG_SUCCESS means the reset succeeded, MSG_ACTION_RESET_ITEM is a countdown tick.
     */
    private static class MyHandler extends Handler {

        WeakReference<ForgetPwdActivity> activity;

        MyHandler(ForgetPwdActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing is shown once the activity has been collected.
            final ForgetPwdActivity act = activity.get();
            if (act == null)
                return;
            switch (msg.what) {
                case MsgBean.MSG_TOAST:
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MsgBean.MSG_DIALOG:
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    break;

                case MsgBean.MSG_ACTION_RESET_ITEM:   // refresh post verify code timer
                    if (null != act.tvSmsCode) {
                        // Any count from 60 down to 0 is shown as "(n)"; a negative count ends the
                        // countdown.
                        if (msg.arg1 >= 0) {
                            act.tvSmsCode.setText("(" + msg.arg1 + ")");
                            act.tvSmsCode.setAlpha(0.4f);
                        } else {
                            act.tvSmsCode.setText(R.string.register_sms_hint);
                            act.tvSmsCode.setOnClickListener(act);
                            act.tvSmsCode.setAlpha(1f);

                            if (null != act.timer) {
                                act.timer.tryStop();
                                act.timer = null;
                            }
                        }
                    }
                    break;
                case MsgBean.MSG_SUCCESS:
                    ProgressUtils.hideProgress();
                    // The result is set before the dialog so a caller sees RESULT_OK however the
                    // activity closes; the dialog's button finishes it.
                    act.setResult(RESULT_OK);
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, R.string.msg_pwd_reseted, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Countdown thread that sends MSG_ACTION_RESET_ITEM about once a second with the seconds left in
     * arg1. It starts paused and only runs after tryResume is called under mPauseLock followed by
     * notifyAll.
     */
    private class TimeLeft extends Thread {
        private boolean pause = true;
        private boolean stop = false;
        private int secondsLeft = 0;
        private Message msg;

        public void run() {
            // stop is checked once per loop; after tryStop the thread exits when its current sleep
            // ends.
            while (!stop) {
                synchronized (mPauseLock) {
                    // This loops rather than waiting once, so a wakeup that arrives while still
                    // paused waits again; tryPause takes effect at the top of the next iteration.
                    while (pause) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

                secondsLeft = getTimeLeft();

                // A sent Message cannot be reused, so a new one is obtained on each loop.
                msg = Message.obtain();
                msg.arg1 = secondsLeft;
                msg.what = MsgBean.MSG_ACTION_RESET_ITEM;
                handler.sendMessage(msg);
                try {
                    // The sleep only paces the ticks; the shown value comes from the clock, so a
                    // late tick does not shift the count.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        void tryStop() {
            this.stop = true;
        }

        void tryPause() {
            this.pause = true;
        }

        void tryResume() {
            this.pause = false;
        }

        private int getTimeLeft() {
            long timeLong = DateTimeUtils.getTimeTickLongNow();
            // Integer division truncates toward zero. If the ticks are milliseconds, 2500 elapsed
            // gives 60 + (-2500)/1000 = 58, and 60500 gives 0. Only after 61000 does it reach -1,
            // which ends the countdown.
            return (int) (60 + (lastTimeTick - timeLong) / 1000);
        }
    }

    /**
     * Wires up the agreement row: tapping the row, or the text before the first name or after the
     * second, toggles the checkbox, while each name opens its web page. Both names must appear in
     * the agreement string; otherwise indexOf returns -1 and setSpan rejects the negative offset.
     */
    private void initAndBindCheckBox(LinearLayout root, final TextView tv, final CheckBox cb, final TextView tips) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking hides the warning hint; unticking leaves it as it is until the next
                // submit check.
                if (isChecked) {
                    tips.setVisibility(View.INVISIBLE);
                }
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb.performClick();
            }
        });
        String text = getString(R.string.str_agreeprotol);
        String name1 = getString(R.string.protocal_name_1);
        String name2 = getString(R.string.protocal_name_2);
        int idxName1 = text.indexOf(name1);
        int idxName2 = text.indexOf(name2);
        SpannableString ss = new SpannableString(text);
        // Colors the whole text white. The two outer clickable spans skip super.updateDrawState
        // and so keep this color; the two name spans call it, which applies the link color, and
        // then remove the underline.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers the text before the first name. Text between the two names has no clickable span,
        // so tapping it does nothing.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // no underline
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            // hide the click highlight
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        cb.performClick();
                    }
                },
                0,
                idxName1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers exactly the first name and opens the software agreement page in ActWebView.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        // The last-open time is stored on the text view under one tag key, so both
                        // name links share a single window: a second open within 1000 ms of the
                        // previous one, from either name, is ignored.
                        Long tag = (Long) view.getTag(R.id.tag_data_last_time);
                        if (tag == null || (System.currentTimeMillis() - tag) > 1000) {
                            view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                            Intent intent = new Intent();
                            intent.setClass(ForgetPwdActivity.this, ActWebView.class);
                            intent.putExtra("url", getString(R.string.url_ruanjianxieyi));
                            intent.putExtra("allowResetTitle", true);
                            startActivity(intent);
                        }
                    }
                },
                idxName1,
                idxName1 + name1.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers exactly the second name and opens the privacy page with the same shared debounce.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        Long tag = (Long) view.getTag(R.id.tag_data_last_time);
                        if (tag == null || (System.currentTimeMillis() - tag) > 1000) {
                            view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                            Intent intent = new Intent();
                            intent.setClass(ForgetPwdActivity.this, ActWebView.class);
                            intent.putExtra("url", getString(R.string.url_privacy));
                            intent.putExtra("allowResetTitle", true);
                            startActivity(intent);
                        }
                    }
                },
                idxName2,
                idxName2 + name2.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers the text from the end of the second name to the end of the string.
        ss.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // no underline
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        cb.performClick();
                    }
                },
                idxName2 + name2.length(),
                text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // Without LinkMovementMethod the clickable spans receive no taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Returns true only when the checkbox exists and is ticked, hiding the hint; otherwise it
     * shows the hint.
     */
    private boolean checkCheckBoxStatus() {
        CheckBox cb = findViewById(R.id.checkbox_sms);
        View tips = findViewById(R.id.checkbox_tips_sms);
        if (cb != null
                && cb.isChecked()
        ) {
            tips.setVisibility(View.INVISIBLE);
            return true;
        } else {
            // If the checkbox is missing, it returns false without touching the hint.
            if (cb != null) {
                tips.setVisibility(View.VISIBLE);
            }
            return false;
        }
    }
}
