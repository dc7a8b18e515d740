/*
 * Posts a question with a title and content for the logged-in user. onCreate wires the back and
 * submit buttons and, when no user is logged in, shows a dialog whose button closes the screen.
 * submit validates the input, shows a progress dialog, detaches the submit listener and sends the
 * request on a new thread. The thread reports through MyHandler, which hides the progress and
 * shows a toast, an error dialog, or a success dialog that finishes with RESULT_OK. The listener
 * is put back on the UI thread once the request ends, so only one submission runs at a time.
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

public class ActFabiao extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate before the submit listener is attached, so the worker thread finds it ready.
     */
    MyHandler handler;
    EditText etTitle;
    EditText etContent;

    Button btnSubmit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fabiao);
        handler = new MyHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActFabiao.this.finish();
            }
        });
        ((TextView)findViewById(R.id.menu_title)).setText(R.string.title_fabiao);

        etTitle = findViewById(R.id.question_title);
        etContent = findViewById(R.id.question_content);
        btnSubmit = findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);

        // The screen stays built behind the dialog; only the dialog button closes it, and submit
        // checks login again on its own.
        if(!UserBiz.isUserLogin()){
            DialogUtils.showDialogOneButton(this, R.string.dlg_title, "请先登录后再操作..", R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActFabiao.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit){
            submit();
        }
    }

    private void submit() {
        final String title = etTitle.getText().toString().trim();
        final String content = etContent.getText().toString().trim();
        // Checked again at submit time, so a logged-out user gets the same closing dialog and no
        // request is sent.
        if(!UserBiz.isUserLogin()){
            DialogUtils.showDialogOneButton(this, R.string.dlg_title, "请先登录后再操作..", R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActFabiao.this.finish();
                }
            });
            return;
        }
        // Both fields are trimmed first, so "  abc  " becomes "abc" (3 characters) and is
        // rejected; the title needs at least 5 characters, while the content may be empty.
        if(TextUtils.isEmpty(title) || title.length() < 5){
            ToastUtils.showToast(this, R.string.title_too_short);
            return;
        }

        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        // Removing the listener stops a second tap from starting another thread while this one
        // runs; it is restored through runOnUiThread because views may only be touched on the UI
        // thread.
        btnSubmit.setOnClickListener(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("deviceType", "1");
                    body.put("deviceId", SystemUtils.getDeviceId(ActFabiao.this));
                    body.put("token", UserBiz.getToken());
                    body.put("uid", UserBiz.getUid());
                    body.put("title", title);
                    body.put("content", content);

                    // A missing code falls back to "-1", so a reply without one is treated like
                    // any non-200 reply.
                    JSONObject jo = HttpService.requestValid(UrlBean.getSetQuestion(), "POST", body);
                    String code = JSONUtils.getString(jo, "code", "-1");
                    if(!"200".equals(code)){
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmit.setOnClickListener(ActFabiao.this);
                            }
                        });
                        return;
                    }
                    // If ret is absent, the fallback "" makes new JSONObject throw, and a missing
                    // state makes getString throw; both end in the catch with the invalid-request
                    // toast.
                    String ret = JSONUtils.getString(jo, "ret", "");
                    JSONObject retJo = new JSONObject(ret);
                    String state = retJo.getString("state");
                    // State "1" becomes MSG_SUCCESS. Any other state becomes MSG_DIALOG (dialog with
                    // the server text).
                    Message msg = Message.obtain();
                    if("0".equals(state)){
                        msg.what = MsgBean.MSG_DIALOG;
                    } else if("1".equals(state)){
                        msg.what = MsgBean.MSG_SUCCESS;
                    } else {
                        msg.what = MsgBean.MSG_DIALOG;
                    }
                    // A freshly obtained Message has a null obj, so rspMsg, or "" when absent, is
                    // attached for every state; the MSG_SUCCESS case does not read it.
                    if (msg.obj == null) {
                        msg.obj = JSONUtils.getString(retJo, "rspMsg", "");
                    }
                    handler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MsgBean.MSG_TOAST, getResources().getString(R.string.msg_invalid_request)));
                }
                // Reached when the try block completes or throws. The non-200 branch returns
                // before this point and puts the listener back itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSubmit.setOnClickListener(ActFabiao.this);
                    }
                });
            }
        }.start();

    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen in memory; a
     * message that arrives after the activity is collected is dropped. Every case hides the
     * progress dialog before showing its result.
     */
    private static class MyHandler extends Handler{
        WeakReference<ActFabiao> activity;
        MyHandler(ActFabiao act){
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActFabiao act = activity.get();
            if(act == null)
                return;
            switch (msg.what){
                case MsgBean.MSG_SUCCESS :

                    ProgressUtils.hideProgress();
                    // RESULT_OK is set before the dialog, so the caller receives it when the
                    // dialog button finishes the screen.
                    act.setResult(RESULT_OK);
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, R.string.msg_fabiao_success, R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    break;
                case MsgBean.MSG_DIALOG :

                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String)msg.obj, R.string.sure, null);
                    break;
                case MsgBean.MSG_TOAST :

                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String)msg.obj);
                    break;
            }
        }
    }

}
