/*
 * Runs the second step of registration: it takes the phone number and code from RegisterActivity,
 * fills in a suggested nickname, collects a password, and posts phone, code, nickname and the MD5
 * of the password on a background thread. MyHandler shows a toast or dialog on failure. On success
 * it sets RESULT_OK, which closes the first step, and shows a dialog whose button closes this
 * screen. While the request is running, the submit listener is removed so it can't be sent twice.
 */
package com.wellarex.job.act.loginui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.GeneraterUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.MD5Utils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RegisterActivity2 extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    MyHandler handler;

    EditText etNickname;
    EditText etPassword;
    Button btnSubmit;
    /**
     * Both come from the intent extras set by RegisterActivity and are needed by the server
     * request.
     */
    private String phone;
    private String code;

    private String nickname;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_register_step_two);
        handler = new MyHandler(this);
        ((TextView) findViewById(R.id.tv_navigation_label)).setText(R.string.login_register_hint);
        findViewById(R.id.ib_navigation_back).setOnClickListener(this);

        btnSubmit = findViewById(R.id.bt_register_submit);

        Intent intent = this.getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        // finish() only schedules the screen to close, so the rest of onCreate still runs.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            finish();
        }

        etNickname = findViewById(R.id.et_register_username);
        etPassword = findViewById(R.id.et_register_pwd_input);
        etNickname.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        btnSubmit = findViewById(R.id.bt_register_submit);
        btnSubmit.setOnClickListener(this);

        // Suggested nickname: a fixed prefix plus GeneraterUtils.generateCode applied to the phone
        // number; the user may edit it before submitting.
        nickname = "用户" + GeneraterUtils.generateCode(phone);
        etNickname.setText(nickname);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.bt_register_submit) {
            submit();
        }else if(id == R.id.ib_navigation_back) {
            finish();
        }
    }

    private void submit(){
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, R.string.msg_request_sms_code);
            finish();
        }

        nickname = etNickname.getText().toString().trim();
        // The nickname must be at least 2 characters after trimming.
        if(!checkNickname(nickname)) {
            ToastUtils.showToast(this, R.string.msg_nickname_error);
            return;
        }

        pwd = etPassword.getText().toString().trim();
        // Counts the trimmed password, while afterTextChanged counts the raw text; for example,
        // "abc   " brightens the button (6 characters) but is rejected here (3).
        if(pwd.length() < 6) {
            ToastUtils.showToast(this, R.string.msg_pwd_error);
            return;
        }

        // Removed so repeated taps can't send a second request; it is bound again on a non-200
        // reply and again when the thread ends.
        findViewById(R.id.bt_register_submit).setOnClickListener(null);

        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("deviceType", "1");
                    json.put("deviceId", SystemUtils.getDeviceId(RegisterActivity2.this));
                    json.put("phone", phone);
                    json.put("code", code);
                    json.put("nickname", nickname);
                    // Sends the MD5 of the trimmed password. The reply follows the same
                    // code/ret/state contract as step one.
                    json.put("password", MD5Utils.stringToMD5(pwd));
                    json = HttpService.requestValid(UrlBean.getRegFinish(), "POST", json);
                    String respCode = JSONUtils.getString(json, "code", "-1");
                    if(!"200".equals(respCode)) {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        findViewById(R.id.bt_register_submit).setOnClickListener(RegisterActivity2.this);
                        return;
                    }
                    String ret = JSONUtils.getString(json, "ret", "");
                    json = new JSONObject(ret);
                    // Only state "1" counts as success; any other value shows the server's rspMsg
                    // in a dialog.
                    String state = json.getString("state");
                    Message msg = Message.obtain();
                    if("0".equals(state)) {
                        msg.what = MsgBean.MSG_DIALOG;
                    }else if("1".equals(state)) {
                        msg.what = MsgBean.MSG_SUCCESS;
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
                findViewById(R.id.bt_register_submit).setOnClickListener(RegisterActivity2.this);
            }
        };
        thread.start();
    }

    private boolean checkNickname(String nickname) {
        return !TextUtils.isEmpty(nickname) && nickname.length() >= 2;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes only the button's style. It needs a non-blank nickname and at least 6 raw
        // password characters; submit() still checks both itself.
        if(etNickname.getText().toString().trim().length() > 0 && etPassword.getText().toString().length() >= 6) {
            btnSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            btnSubmit.setTextColor(getResources().getColor(R.color.white));
        }else {
            btnSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            btnSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
        }
    }

    /**
     * Holds the activity weakly; messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity2> activity;

        MyHandler(RegisterActivity2 act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity2 act = activity.get();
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
                    // The result is set before the dialog, so RESULT_OK is already in place when
                    // the dialog's button finishes the screen and RegisterActivity closes in
                    // response.
                    act.setResult(RESULT_OK);
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, R.string.msg_reg_success, R.string.sure, new DialogInterface.OnClickListener() {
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
}
