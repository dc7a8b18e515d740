/*
 * Offers five fixed amounts, each button carrying its amount as a tag, and asks the server for a
 * bill for the chosen amount on a background thread. The outcome comes back as a Message to
 * MyHandler: state "1" becomes a BillRequestBean passed to ActPay through startActivityForResult,
 * state "-1" shows the server message and clears the stored user info, and other outcomes show a
 * toast or dialog. A RESULT_OK from ActPay sets this screen's result to RESULT_OK and shows a
 * dialog that finishes it when confirmed. isRequesting stops a second tap from starting another
 * request while one is running.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.BillRequestBean;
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

public class ActDashang extends Activity {

    MyHandler handler;

    /**
     * Matched in onActivityResult to recognise the ActPay result.
     */
    private static final int REQUEST_CODE_PAYMENT = 1010;

    private View.OnClickListener btnSureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onCreate gives each of the five buttons an Integer under tag_data_first, so the
            // unboxing here has a value.
            int money = (Integer) view.getTag(R.id.tag_data_first);
            startDashang(money);
        }
    };
    /**
     * Sent to ActPay under "type" next to the bill.
     */
    String type = "dashang";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dashang);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.recharge);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        handler = new MyHandler(this);

        // Each tag is the amount sent as count, e.g. tapping btn_sure_88 calls startDashang(88).
        TextView btn = this.findViewById(R.id.btn_sure_188);
        btn.setTag(R.id.tag_data_first, 188);
        btn.setOnClickListener(btnSureListener);
        btn = this.findViewById(R.id.btn_sure_88);
        btn.setTag(R.id.tag_data_first, 88);
        btn.setOnClickListener(btnSureListener);
        btn = this.findViewById(R.id.btn_sure_66);
        btn.setTag(R.id.tag_data_first, 66);
        btn.setOnClickListener(btnSureListener);
        btn = this.findViewById(R.id.btn_sure_18);
        btn.setTag(R.id.tag_data_first, 18);
        btn.setOnClickListener(btnSureListener);
        btn = this.findViewById(R.id.btn_sure_2);
        btn.setTag(R.id.tag_data_first, 2);
        btn.setOnClickListener(btnSureListener);
    }

    /**
     * Set on the main thread and cleared by the worker thread after getDashangBill returns.
     */
    boolean isRequesting = false;

    private void startDashang(final int count) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Every MyHandler case hides this dialog, and each outcome of getDashangBill sends one of
        // those cases.
        ProgressUtils.showProgress(ActDashang.this, R.string.progress_title, R.string.progress_dealing);
        new Thread() {
            @Override
            public void run() {
                getDashangBill(count);
                isRequesting = false;
            }
        }.start();
    }

    /**
     * Runs on the worker thread and reports only through handler messages, since it must not touch
     * views.
     */
    private void getDashangBill(int count) {
        try {
            JSONObject jParam = new JSONObject();
            jParam.put("token", UserBiz.getToken());
            jParam.put("uid", UserBiz.getUid());
            jParam.put("deviceType", "1");
            jParam.put("deviceId", SystemUtils.getDeviceId(ActDashang.this));
            jParam.put("token", UserBiz.getToken());
            // The amount is sent as a string.
            jParam.put("count", count + "");
            JSONObject body = HttpService.requestValid(UrlBean.getUserDashangBill(), "POST", jParam);

            String code = JSONUtils.getString(body, "code", "-1");
            if (!"200".equals(code)) {
                Message message = Message.obtain();
                message.what = Handler_Page_Set_Toast;
                message.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(message);
                return;
            }

            // ret defaults to "{}", so a missing ret parses to an empty object. state then
            // defaults to "0" and leads to the dialog branch with an empty rspMsg.
            String ret = JSONUtils.getString(body, "ret", "{}");
            JSONObject jsonResult = new JSONObject(ret);
            String state = JSONUtils.getString(jsonResult, "state", "0");

            if ("-1".equals(state)) {
                Message message = Message.obtain();
                message.what = Handler_Start_Common_Toast;
                message.obj = JSONUtils.getString(jsonResult, "rspMsg", "");
                handler.sendMessage(message);
                // The stored user info is cleared after the message is queued, so the dialog still
                // shows.
                UserBiz.clearUserInfo();
                return;
            }
            if ("1".equals(state)) {
                BillRequestBean billRequestBean = new BillRequestBean();
                billRequestBean.aid = JSONUtils.getString(jsonResult, "aid", "");
                billRequestBean.needPay = JSONUtils.getString(jsonResult, "needPay", "");
                billRequestBean.desc = JSONUtils.getString(jsonResult, "desc", "");

                Message message = Message.obtain();
                message.what = Handler_Payment_Start_Pay;
                message.arg1 = 0;
                message.obj = billRequestBean;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = Handler_Start_Common_Toast;
                message.obj = JSONUtils.getString(jsonResult, "rspMsg", "");
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // An exception only hides the progress dialog; no message is shown.
            handler.sendEmptyMessage(Handler_Page_Request_Data_End);
        }
    }

    private void startPayClient(BillRequestBean billRequestBean) {
        // The bill goes to ActPay as a Serializable under "billrequestbean", next to "type".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("billrequestbean", billRequestBean);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        intent.setClass(ActDashang.this, ActPay.class);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PAYMENT) {
            // The result is set before the dialog, so the caller sees RESULT_OK once the confirm
            // button finishes this screen.
            setResult(Activity.RESULT_OK);
            DialogUtils.showDialogOneButton(this, R.string.dialog_tips, R.string.str_dashang_success,
                    R.string.sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActDashang.this.finish();
                        }
                    });

        }
    }

    private final static int Handler_Payment_Start_Pay = 119;
    private final static int Handler_Page_Request_Data_End = 12;
    private final static int Handler_Page_Set_Toast = 1;
    private final static int Handler_Start_Common_Toast = 2;

    private static class MyHandler extends Handler {
        /**
         * Holds only a weak reference, so a message arriving after the activity is collected is
         * dropped.
         */
        WeakReference<ActDashang> activity;

        MyHandler(ActDashang act) {
            this.activity = new WeakReference<ActDashang>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActDashang act = activity.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case Handler_Payment_Start_Pay:
                    ProgressUtils.hideProgress();
                    // The progress dialog is hidden before ActPay starts.
                    act.startPayClient((BillRequestBean) msg.obj);
                    break;
                case Handler_Page_Request_Data_End:
                    ProgressUtils.hideProgress();
                    break;
                case Handler_Page_Set_Toast:
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case Handler_Start_Common_Toast:
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj,
                            R.string.sure, null);
                    break;

            }
        }
    }


}
