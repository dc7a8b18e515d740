/*
 * Shows one activity's cover image and detail from the JSON string passed in the "data" extra, and
 * drives a single submit button whose label and action depend on the bean's pay state and fudou
 * cost. Paying first checks the cached user's fudou balance. A shortfall offers the recharge
 * screen; otherwise a bottom sheet opens whose confirm button posts REQUEST_SUBMIT to the handler,
 * which starts a worker thread calling the join-activity endpoint. Worker threads report back only
 * by posting codes to MyHandler, which runs on the main thread and shows toasts or dialogs or
 * calls submitSuccess. After a successful join the bean is marked paid, user info is fetched again
 * so the balance updates, and the button is rebuilt.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.ActivityBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.util.DialogUtils;
import com.wellarex.job.util.FileCache;
import com.wellarex.job.util.ImageLoader;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SizeUtil;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 活动详情
 *
 */
public class ActActivityDetail extends Activity {
    /**
     * Created in onCreate on the main thread, so messages posted from the worker threads below are
     * handled on the UI thread.
     */
    MyHandler handler;
    /**
     * Parsed once in onCreate; submitSuccess later changes its pay state and order id in place,
     * and resetSubmitBtn reads those values to choose the button's look.
     */
    ActivityBean bean;
    
    /** 标志是否正在请求数据 */
    boolean isRequesting = false;
    
    /** 标志是否正在请求用户信息 */
    boolean isRequestingUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_detail);
        // The handler must exist before any click or worker thread can post to it.
        handler = new MyHandler(this);
        
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActActivityDetail.this.finish();
            }
        });

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // Every later read of cover URL, detail, pay state, fudou cost, order id and id goes
        // through this bean.
        bean = new ActivityBean(data);

        TextView tv = findViewById(R.id.menu_title);
        tv.setText(R.string.chakanxiangqing);

        ImageLoader imgLoader = new ImageLoader(this, FileCache.FILE_CACHE_TYPE.APP_CACHE);
        ImageView iv = findViewById(R.id.img);
        ImageLoader.ImageLoaderParam param = imgLoader.new ImageLoaderParam(R.drawable.no_image, -1, -1, "");
        imgLoader.DisplayImage(bean.getCoverUrl(), iv, param);
        
        tv = findViewById(R.id.detail);
        tv.setText(bean.getDetail());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs on every resume, so the button always matches the bean's current pay state.
        resetSubmitBtn();
        
        // Fetching user info on each resume means a balance changed elsewhere, such as on the
        // recharge screen, is picked up when the user returns.
        requestUserInfo();
    }

    /**
     * 重置提交按钮
     */
    private void resetSubmitBtn( ) {
        // Branches: unpaid ("0") with a nonzero cost gets a pay button, e.g. cost "20" shows
        // "需支付20福豆"; paid ("1") shows the order id or a greyed button; otherwise a cost of "0"
        // hides the button. Any other combination leaves the button as the layout defines it.
        if( "0".equals(bean.getPayState()) && !"0".equals(bean.getFudou()) ) {
            final Button submitBtn = findViewById(R.id.submit);
            submitBtn.setText( "需支付" + bean.getFudou() + "福豆");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is removed at the start of handling and put back at the end by
                    // passing this same listener object back in.
                    submitBtn.setOnClickListener(null);
                    
                    // Both values go through Integer.parseInt, which throws on non-integer text.
                    // Example: balance "15" and cost "20" give 15 < 20, so the
                    // insufficient-balance dialog appears.
                    if( Integer.parseInt(UserBiz.getUserInfo().fuDou) < Integer.parseInt(bean.getFudou()) ) {
                        DialogUtils.showDialog(ActActivityDetail.this
                            , R.string.dlg_title, "您的福豆余额不足，请先充值福豆"
                            , R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog
                                                  , int which) {
                                    // After recharging and coming back, onResume refreshes the
                                    // user info, so the next tap sees the new balance.
                                    Intent intent = new Intent();
                                    intent.setClass(ActActivityDetail.this, ActRecharge.class);
                                    startActivity(intent);
                                }
                            }
                            , R.string.cancel, null
                        );
                    } else {
                        showBuyDialog();
                    }
                    
                    submitBtn.setOnClickListener(this);
                }
            });
        } else if( "1".equals(bean.getPayState()) ) {
            Button submitBtn = findViewById(R.id.submit);
            // A paid activity with a known order id keeps a tappable button that shows the id;
            // without an id the button is greyed and has no action.
            if( !TextUtils.isEmpty(bean.getOrderId()) ) {
                submitBtn.setText(R.string.str_payed_veiw_orderid);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showDialogOneButton(ActActivityDetail.this, R.string.dlg_title
                                , "您的订单号:" + bean.getOrderId()
                                , R.string.sure, null
                        );
                    }
                });
            } else {
                submitBtn.setText(R.string.str_payed);
                submitBtn.setBackgroundResource(R.drawable.round_corner_grey);
                submitBtn.setOnClickListener(null);
            }
        } else if( "0".equals(bean.getFudou()) ) {
            Button submitBtn = findViewById(R.id.submit);
            // The free activity case: the button is hidden and its listener removed.
            submitBtn.setVisibility(View.GONE);
            submitBtn.setOnClickListener(null);
        }
    }
    
    /**
     * 显示支付活动费用对话框
     */
    private void showBuyDialog( ) {
        // Inflated with the root's layout params but not attached (false); it becomes the dialog
        // window's content further down.
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.popup_joinactivity, (ViewGroup) findViewById(R.id.root), false);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);

        TextView title = dialogView.findViewById(R.id.title);
        title.setText("支付参与活动费用");
        TextView needPay = dialogView.findViewById(R.id.need_pay);
        TextView restFudou = dialogView.findViewById(R.id.rest_fudou);
        needPay.setText( getString(R.string.format_fudou_count, bean.getFudou()) );
        restFudou.setText( getString(R.string.format_fudou_count_rest, UserBiz.getUserInfo().fuDou) );

        View btn = dialogView.findViewById(R.id.cancel);
        // Each button carries the dialog in its tag, so its listener can dismiss it through
        // v.getTag() instead of holding it.
        btn.setTag(dialog);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dialog)v.getTag()).dismiss();
            }
        } );

        btn = dialogView.findViewById(R.id.confirm);
        btn.setTag(dialog);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are debounced: the action runs only when no time is stored under
                // tag_data_last_time or more than 1000 ms have passed. For example, a stored 5000
                // and a current 5800 give 800 ms, so the action is skipped but the dialog is still
                // dismissed.
                Long lastTimeBtnClick = (Long) v.getTag(R.id.tag_data_last_time);
                if( lastTimeBtnClick == null || System.currentTimeMillis() - lastTimeBtnClick > 1000 ) {
                    // A user who is not logged in goes to the login screen, and the return skips
                    // the dismiss, so the dialog stays open.
                    if( !UserBiz.isUserLogin() ) {
                        // 未登录时先跳转登录页面
                        Intent intent = new Intent();
                        intent.setClass(ActActivityDetail.this, ActOneKeyLogin.class);
                        startActivity(intent);
                        return;
                    } else {
                        // 提交购买请求
                        ProgressUtils.showProgress(ActActivityDetail.this
                                , R.string.progress_title, R.string.progress_dealing );
                        
                        // Submission is routed through the handler, so startSubmit runs on the
                        // main thread in a later message turn.
                        Message msg = Message.obtain();
                        msg.what = REQUEST_SUBMIT;
                        handler.sendMessage(msg);
                    }
                }
                
                ((Dialog)v.getTag()).dismiss();
            }
        } );

        // The window changes come after show(): AlertDialog builds its own layout when shown, and
        // setting the content afterwards replaces it with dialogView.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full screen width, a height of 250 dp converted to pixels by SizeUtil, and anchored to
        // the bottom edge.
        lp.height = (int) SizeUtil.dip2px(this, 250.0F);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogView);
        // Clear the default translucent background
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
    
    /** 请求提交购买  */
    private final static int REQUEST_SUBMIT = 118;
    /**
     * isRequesting blocks a second submit while one is running. It is set on the main thread and
     * cleared on the worker thread once submit returns, whatever the outcome, because submit
     * catches its own exceptions.
     */
    private void startSubmit() {
        if( !isRequesting ) {
            isRequesting = true;
            ProgressUtils.showProgress(this, R.string.progress_title
                    , R.string.progress_dealing );
            new Thread() {
                @Override
                public void run() {
                    submit();
                    
                    isRequesting = false;
                }
            }.start();
        }
    }
    
    /**
     * 提交购买请求
     */
    private void submit() {
        // The body carries uid, device type "1", device id, token and the activity id. The call
        // runs on the caller's worker thread, and each outcome is handed to the handler as a
        // message.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", UserBiz.getUid());
            json.put("deviceType", "1");
            json.put("deviceId", SystemUtils.getDeviceId(this));
            json.put("token", UserBiz.getToken());
            json.put("id", bean.getId());
            
            json = HttpService.requestValid(UrlBean.getJoinActivity()
                    , "POST", json );
            // Only a top-level code of "200" goes on to parsing; anything else becomes the generic
            // invalid-request toast.
            String code = JSONUtils.getString(json, "code", "-1");
            if( "200".equals(code) ) {
                String ret = JSONUtils.getString(json, "ret", "{}");
                // "ret" holds a JSON string that must be parsed a second time to read "state".
                json = new JSONObject(ret);

                // State "-1" gives the invalid-request toast, "1" reports success with the order
                // id, and "0" toasts the server's rspMsg. Any other state posts no message.
                String state = JSONUtils.getString(json, "state", "0");
                if( "-1".equals(state) ) {  // 请求失败
                    Message msg = Message.obtain();
                    msg.what = RESPONSE_COMMON;
                    msg.obj = getResources().getString(R.string.msg_invalid_request);
                    handler.sendMessage(msg);
                } else if( "1".equals(state) ) {    // 成功
                    // getJSONObject throws if "result" is absent, and the catch block below then
                    // only prints the trace.
                    String result = JSONUtils.getString(
                            json.getJSONObject("result"), "orderId", "" );
                    
                    Message msg = Message.obtain();
                    msg.what = RESPONSE_SUBMIT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else if( "0".equals(state) ) {    // 用户提示消息
                    Message msg = Message.obtain();
                    msg.obj = JSONUtils.getString(json, "rspMsg", "");
                    msg.what = RESPONSE_COMMON;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = RESPONSE_COMMON;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // An exception here posts no message to the handler.
            e.printStackTrace();
        }        
    }
    
    /** 提交购买成功 */
    private final static int RESPONSE_SUBMIT = 10;
    /**
     * Runs on the main thread via RESPONSE_SUBMIT. Marking the bean paid with the new order id
     * makes resetSubmitBtn take the paid branch, so a non-empty id turns the button into the
     * order-id viewer.
     */
    private void submitSuccess( String orderId ) {
        bean.setPayState("1");
        bean.setOrderId(orderId);
        DialogUtils.showDialogOneButton(this, R.string.dlg_title
                , getString(R.string.str_after_pay_fudou, orderId )
                , R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        // Fetches user info again so the cached balance reflects the fudou just spent.
        requestUserInfo();
        resetSubmitBtn();
    }
    
    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        // Without a login there is no uid or token to send, so nothing is fetched.
        if( !UserBiz.isUserLogin() ) {
            return;
        }
        
        // Set before the thread starts and cleared at the end of run, on success or failure alike.
        isRequestingUser = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("deviceType", "1");
                    json.put("deviceId", SystemUtils.getDeviceId(ActActivityDetail.this));
                    json.put("token", UserBiz.getToken());
                    json.put("uid", UserBiz.getUid());
                    
                    json = HttpService.requestValid( UrlBean.getGetUserInfo(),
                            "POST", json );
                    String code = JSONUtils.getString(json, "code", "-1");
                    if( "200".equals(code) ) {
                        String ret = JSONUtils.getString(json, "ret", "");
                        json = new JSONObject(ret);
                        // getString throws if "state" is missing; the catch below prints the trace
                        // and no message is posted.
                        String state = json.getString("state");
                        
                        Message msg = Message.obtain();
                        // State "0" and "-1" both show the login-expired dialog, and "-1" also
                        // clears the stored user. State "1" saves the fresh user as the cached
                        // UserBean. Any other state leaves msg.what at 0, which no case in
                        // handleMessage matches.
                        if( "0".equals(state) ) {
                            msg.what = RESPONSE_USER_LOGIN_EXPIRED;
                        } else if( "-1".equals(state) ) {
                            msg.what = RESPONSE_USER_LOGIN_EXPIRED;
                            UserBiz.clearUserInfo();
                        } else if( "1".equals(state) ) {
                            msg.what = RESPONSE_GET_USER_INFO;
                            String result = JSONUtils.getString(json, "result", "{}");
                            
                            UserBean user = new UserBean(result);
                            UserBiz.saveUserInfo(user);
                        }
                        
                        // A message from Message.obtain starts with a null obj, so at this point
                        // the server's rspMsg always becomes the payload.
                        if( msg.obj == null ) {
                            msg.obj = JSONUtils.getString(json, "rspMsg", "");
                        }
                        
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = RESPONSE_COMMON;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                isRequestingUser = false;
            }
        }.start();
    }
    
    /**
     * Message codes dispatched by MyHandler.handleMessage, along with REQUEST_SUBMIT and
     * RESPONSE_SUBMIT declared above.
     */
    private final static int RESPONSE_COMMON = 1;
    private final static int RESPONSE_USER_LOGIN_EXPIRED = 2;
    private final static int RESPONSE_HIDE_PROGRESS = 12;
    
    /** 获取用户信息  */
    private final static int RESPONSE_GET_USER_INFO = 110;

    /**
     * Holds the activity weakly, so queued messages do not keep a finished screen alive. Messages
     * that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ActActivityDetail> activity;
        
        MyHandler(ActActivityDetail activity) {
            this.activity = new WeakReference<ActActivityDetail>(activity);
        }
        
        public void handleMessage(android.os.Message msg) {
            ActActivityDetail activity = this.activity.get();
            if( activity == null ) {
                return;
            }
            
            switch( msg.what ) {
            case RESPONSE_COMMON:
                ProgressUtils.hideProgress();
                ToastUtils.showToast(activity, (String) msg.obj);
                break;
            case RESPONSE_USER_LOGIN_EXPIRED: {
                ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(activity, R.string.dlg_title
                            , (String) msg.obj, R.string.sure, null);
                } break;
            // Submit requests come from the confirm button on the main thread and start the worker
            // thread from here.
            case REQUEST_SUBMIT:
                activity.startSubmit();
                break;
            case RESPONSE_SUBMIT:
                // The bean and button are updated before the progress indicator shown by
                // startSubmit is hidden.
                activity.submitSuccess( (String) msg.obj );
                ProgressUtils.hideProgress();
                break;
            case RESPONSE_HIDE_PROGRESS:
                ProgressUtils.hideProgress();
                break;
            }
        };
    }
}
