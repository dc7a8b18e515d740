/*
 * Signs a user in by phone number through PhoneNumberAuthHelper, with ActSmsLogin1 as the
 * fallback. onCreate returns RESULT_CANCELED at once for a user who is already logged in;
 * otherwise it configures the auth page and asks for a login token with a 5000 ms timeout. A token
 * from a successful callback is posted to the server on a background thread. MyHandler then hides
 * the progress and either closes with RESULT_OK or shows an error while keeping this screen open.
 * A failed token request, except code 700000, opens ActSmsLogin1 for result, and that screen's
 * result code is passed back unchanged.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.wellarex.job.R;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
import com.wellarex.job.component.onekeylogin.BaseUIConfig;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.util.ProgressUtils;
import com.wellarex.job.util.SystemUtils;
import com.wellarex.job.util.ToastUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActOneKeyLogin extends Activity {

    /**
     * Results for this request code are forwarded to the caller the same way as the SMS login's
     * 1002.
     */
    final int REQUEST_FINISH_INFO = 10000;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Ensures the SMS fallback is launched at most once, even if onTokenFailed fires again.
     */
    private boolean startDefaultLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations on entry and on the early exit below, so an already logged-in user sees
        // no transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.act_onekey_login);
        if(UserBiz.isUserLogin()){
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        handler = new MyHandler(this);
        oneKeyLogin();
    }

    private void oneKeyLogin(){
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String result) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(result);
                    // Only code "600000" counts as success; any other code in this callback is
                    // ignored without feedback.
                    boolean tokenSuccess = "600000".equals(tokenRet.getCode());
                    //一键登录请求token成功
                    if (tokenSuccess) {
                        getResultWithToken(tokenRet.getToken());
                        // The listener is cleared after the token is handed off, so later
                        // callbacks from the helper are not processed.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String result) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(result);
                    // Code "700000" closes the auth page and this screen without the SMS fallback;
                    // the result stays at the activity default, RESULT_CANCELED.
                    if ("700000".equals(tokenRet.getCode())) {
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        finish();
                    } else {
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        if (!startDefaultLogin) {
                            Intent i = new Intent(ActOneKeyLogin.this, ActSmsLogin1.class);
                            startActivityForResult(i, 1002);
                        }
                        startDefaultLogin = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every failure branch, including a parse exception, so the helper
                // stops calling back here.
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        });
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);//打开日志（日志过大，开发者可以在流程跑通后选择关闭）
        // 传入获取到的info字符串进行sdk的初始化
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");
        // The page must be configured before getLoginToken opens it.
        BaseUIConfig.init(0,this,mPhoneNumberAuthHelper).configAuthPage();
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
    }

    /**
     * Asks for a token again with a caller-chosen timeout in milliseconds and its own progress
     * text. The reply arrives through the listener set in oneKeyLogin, so that method must have
     * run first.
     */
    public void getLoginToken(int timeOut){
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
        ProgressUtils.showProgress(this, R.string.progress_title, "正在唤起授权页");
    }

    public void loginSuccess(){
        mPhoneNumberAuthHelper.hideLoginLoading();
        mPhoneNumberAuthHelper.quitLoginPage();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closes only the auth page; this activity stays open and its result is unchanged.
     */
    public void loginErr(){
        mPhoneNumberAuthHelper.hideLoginLoading();
        mPhoneNumberAuthHelper.quitLoginPage();
    }
    public void getResultWithToken(String token){

        startRequestLogin(token);
    }

    @Override
    protected void onDestroy() {
        // Hides any progress dialog still showing so it does not outlive the activity.
        ProgressUtils.hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code is passed through as it is, so RESULT_OK from SMS login becomes
        // RESULT_OK for this screen's caller.
        if(requestCode == 1002 || requestCode == REQUEST_FINISH_INFO){
            setResult(resultCode);
            finish();
        }
    }

    private MyHandler handler;
    /**
     * MSG_TOAST shows the text in msg.obj, MSG_PHONE_LOGIN_SUCCESS means login succeeded, and
     * MSG_ERROR means the request threw.
     * Errors close the auth page but keep this screen open.
     */
    static class MyHandler extends Handler{
        WeakReference<ActOneKeyLogin> acts;
        MyHandler(ActOneKeyLogin login){
            acts = new WeakReference<>(login);
        }

        @Override
        public void handleMessage(Message msg) {
            ActOneKeyLogin login = acts.get();
            if(login == null){
                return;
            }
            switch (msg.what){
                case MsgBean.MSG_TOAST :

                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(login, (String) msg.obj);
                    login.loginErr();
                    break;

                case MsgBean.MSG_PHONE_LOGIN_SUCCESS :

                    ProgressUtils.hideProgress();
                    login.loginSuccess();
                    break;
                case MsgBean.MSG_ERROR:

                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(login, login.getString(R.string.system_busy));

                    login.loginErr();
                    break;
            }
        }
    }

    /**
     * Guards startRequestLogin against starting a second login thread. The thread sets it before
     * requestLogin and clears it after; requestLogin catches every exception, so a failed request
     * also resets it.
     */
    boolean isRequestingLogin = false;
    protected void startRequestLogin(final String accessToken){
        if(!isRequestingLogin){

            ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
            new Thread() {
                @Override
                public void run() {
                    isRequestingLogin = true;
                    requestLogin(accessToken);
                    isRequestingLogin = false;
                }
            }.start();
        }
    }

    private void requestLogin(String accessToken) {
        try {
            JSONObject body = new JSONObject();
            body.put("accessToken", accessToken);
            body.put("deviceType", "1");
            body.put("deviceId", SystemUtils.getDeviceId(this));
            // The token field carries the device id, the same value as deviceId.
            body.put("token", SystemUtils.getDeviceId(this));
            body.put("version", SystemUtils.getVersionName(getApplication()));
            body.put("deviceSummary", SystemUtils.getSystemInfo(this));
            JSONObject jo = HttpService.requestValid(UrlBean.getOnekeyLogin(), "POST", body);
            // A missing code defaults to "0", which fails the "200" check and shows the
            // invalid-request toast.
            String code = JSONUtils.getString(jo, "code", "0");
            if(!"200".equals(code)){
                Message msg = Message.obtain();
                msg.what = MsgBean.MSG_TOAST;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // A missing ret parses as "{}", so state defaults to "0" and the rspMsg fallback,
            // request_failed_2, is shown.
            String ret = JSONUtils.getString(jo, "ret", "{}");
            JSONObject retJo = new JSONObject(ret);
            String state = JSONUtils.getString(retJo, "state", "0");
            // State "1" saves userinfo and the phone number, then signals MSG_PHONE_LOGIN_SUCCESS.
            // If "result" or "userinfo" is missing, getJSONObject throws, and this ends as
            // MSG_ERROR.
            if("1".equals(state)){
                JSONObject result = retJo.getJSONObject("result");
                String phone = JSONUtils.getString(result, "phone", "");

                UserBiz.saveUserInfo(new UserBean(result.getJSONObject("userinfo")));

                ClientDataBiz.setPhone(phone);
                handler.sendEmptyMessage(MsgBean.MSG_PHONE_LOGIN_SUCCESS);
            } else{
                Message msg = Message.obtain();
                msg.what = MsgBean.MSG_TOAST;
                msg.obj = JSONUtils.getString(retJo, "rspMsg", getString(R.string.request_failed_2));
                handler.sendMessage(msg);
            }
        }catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(MsgBean.MSG_ERROR);
        }
    }
}
