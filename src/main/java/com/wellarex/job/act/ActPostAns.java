/*
 * Lets a logged-in user post an answer to the question whose id arrives in the "qid" intent extra.
 * onCreate reads that id and shows a dialog that closes the screen when the id is empty or the
 * user is not logged in. The submit button calls submit, which checks the text, shows a progress
 * indicator, removes its own click listener and sends the request on a worker thread. That thread
 * reports back only through MyHandler messages. They hide the progress and show a toast or a
 * dialog, or on success set RESULT_OK and close the screen after a confirmation.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 发表回答
 */

public class ActPostAns extends Activity implements View.OnClickListener {
    /**
     * Question id from the launching intent; it is sent as "qid" with every submission and checked
     * for emptiness in onCreate.
     */
    private String qid;// 问题ID
    EditText etContent;
    Button btnSubmit;
    MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postans);
        qid = getIntent().getStringExtra("qid");
        // The handler is created before any listener is attached, so the worker thread in submit
        // always has a target to post to.
        handler = new MyHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.title_postans);
        etContent = ((EditText) findViewById(R.id.question_content));
        btnSubmit = findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);
        // Without a question id there is nothing to answer, so the dialog closes the screen; the
        // return skips the login check so only one dialog appears.
        if (TextUtils.isEmpty(qid)) {
            DialogUtils.showDialogOneButton(this, R.string.dlg_title, "获取信息失败..", R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        if (!UserBiz.isUserLogin()) {
            DialogUtils.showDialogOneButton(this, R.string.dlg_title, R.string.login_first, R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            submit();
        }
    }

    /**
     * Validates the input, then posts the answer on a background thread. The result comes back
     * through handler as MSG_TOAST, MSG_DIALOG or MSG_SUCCESS.
     */
    private void submit() {
        final String content = etContent.getText().toString().trim();
        // Login is checked again on each submit, because the session can end after onCreate ran.
        if (!UserBiz.isUserLogin()) {
            DialogUtils.showDialogOneButton(this, R.string.dlg_title, "请先登录后再操作..", R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        // The trimmed text must be at least 5 characters; "  abc  " trims to 3, so a toast is
        // shown and no request is sent.
        if (TextUtils.isEmpty(content) || content.length() < 5) {
            ToastUtils.showToast(this, R.string.post_ans_too_short);
            return;
        }
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        // Removing the listener stops repeated taps from sending duplicate answers while the
        // request runs; the listener is restored on the UI thread when the thread ends.
        btnSubmit.setOnClickListener(null);
        new Thread() {
            public void run() {
                try {
                    JSONObject jRequestParams = new JSONObject();
                    jRequestParams.put("deviceType", "1");
                    jRequestParams.put("deviceId", SystemUtils.getDeviceId(ActPostAns.this));
                    jRequestParams.put("token", UserBiz.getToken());
                    jRequestParams.put("uid", UserBiz.getUid());
                    jRequestParams.put("qid", qid);
                    jRequestParams.put("content", content);
                    JSONObject jResponse = HttpService.requestValid(UrlBean.getSetAns(), "POST", jRequestParams);
                    // A missing code defaults to "-1", so any response without code "200" goes to
                    // the invalid-request toast branch.
                    String code = JSONUtils.getString(jResponse, "code", "-1");
                    if ("200".equals(code)) {
                        String ret = JSONUtils.getString(jResponse, "ret", "");
                        JSONObject jo = new JSONObject(ret);
                        String state = jo.getString("state");
                        Message msg = Message.obtain();
                        // Server state "1" means success; "0" and any other value show the
                        // server's rspMsg in a dialog.
                        if ("0".equals(state)) {
                            msg.what = MsgBean.MSG_DIALOG;
                        } else if ("1".equals(state)) {
                            msg.what = MsgBean.MSG_SUCCESS;
                        } else {
                            msg.what = MsgBean.MSG_DIALOG;
                        }
                        // obj is never set above, so this always fills it with rspMsg, or with an
                        // empty string when that key is absent.
                        if (msg.obj == null) {
                            msg.obj = JSONUtils.getString(jo, "rspMsg", "");
                        }
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        // The return below skips the shared step at the end of run, so this branch
                        // restores the button listener itself.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmit.setOnClickListener(ActPostAns.this);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a missing "state" or a "ret" that is not JSON, gives
                    // the same invalid-request toast and then falls through to restore the button.
                    handler.sendMessage(handler.obtainMessage(MsgBean.MSG_TOAST, getResources().getString(R.string.msg_invalid_request)));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSubmit.setOnClickListener(ActPostAns.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished screen alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ActPostAns> activity;

        MyHandler(ActPostAns activity) {
            this.activity = new WeakReference<ActPostAns>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActPostAns act = activity.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case MsgBean.MSG_TOAST:
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MsgBean.MSG_DIALOG:
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string.sure, null);
                    break;
                case MsgBean.MSG_SUCCESS:
                    ProgressUtils.hideProgress();
                    // RESULT_OK is set before the dialog appears, so the caller receives success
                    // however this screen is then closed.
                    act.setResult(Activity.RESULT_OK);
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, R.string.msg_fabiao_success, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    break;
            }
        }
    }
}
