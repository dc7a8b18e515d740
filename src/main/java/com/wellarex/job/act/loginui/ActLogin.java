/*
 * Runs the phone-and-password login screen. initView wires every field, button and layout to this
 * activity's own listener methods. Typing updates the clear icons and the look of the submit
 * button. Submitting first requires the agreement checkbox, then loginRequest posts the
 * credentials on a worker thread, and MyHandler turns the result into a toast, a dialog or a
 * finish with RESULT_OK. UI toggle state is kept in view tags rather than fields: the options
 * panel and the logo shrink when the keyboard appears both rely on them.
 */
package com.wellarex.job.act.loginui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.job.R;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.bean.UserBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.biz.UserBiz;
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
 * The activity is its own click, focus, global-layout and text listener, so onClick and
 * onFocusChange dispatch on the id of the view that raised the event.
 */
public class ActLogin extends AppCompatActivity implements View.OnClickListener, View
        .OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, TextWatcher {

    /**
     * Logo size captured just before the shrink animation in onGlobalLayout. The grow-back
     * animation reads it, because the live size is zero after shrinking; it stays 0 until the
     * first shrink.
     */
    private int mLogoWidth;
    private int mLogoHeight;
    private LinearLayout mLayBackBar;
    private LinearLayout mLlLoginPull;
    private LinearLayout mLlLoginPwd;
    private LinearLayout mLlLoginUsername;
    private EditText mEtLoginPwd;
    private EditText mEtLoginUsername;
    private ImageView mIvLoginPwdDel;
    private Button mBtLoginRegister;
    private ImageView mIvLoginLogo;
    private LinearLayout mLlLoginOptions;
    /**
     * Its tag holds the last animated value reported by the fade animations, which onClick reuses
     * as the fraction for the next toggle.
     */
    private View mLlLoginLayer;
    private ImageView mIvLoginUsernameDel;
    private TextView mTvLoginForgetPwd;
    private ImageButton mIbNavigationBack;
    private Button mBtLoginSubmit;
    /**
     * Receives the login outcome from the worker thread in loginRequest and acts on it on the main
     * thread.
     */
    MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        // Created before initView so that it exists before any submit click can start a request
        // that posts to it.
        handler = new MyHandler(this);

        initView();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_navigation_label);
        tvTitle.setText(R.string.login);

        mLlLoginLayer = findViewById(R.id.ll_login_layer);
        mLlLoginPull = findViewById(R.id.ll_login_pull);
        mLlLoginOptions = findViewById(R.id.ll_login_options);
        mLayBackBar = findViewById(R.id.ly_retrieve_bar);
        mIbNavigationBack = findViewById(R.id.ib_navigation_back);
        mIvLoginLogo = findViewById(R.id.iv_login_logo);
        mLlLoginUsername = findViewById(R.id.ll_login_username);
        mEtLoginUsername = findViewById(R.id.et_login_username);
        mIvLoginUsernameDel = findViewById(R.id.iv_login_username_del);
        mLlLoginPwd = findViewById(R.id.ll_login_pwd);
        mEtLoginPwd = findViewById(R.id.et_login_pwd);
        mIvLoginPwdDel = findViewById(R.id.iv_login_pwd_del);
        mBtLoginSubmit = findViewById(R.id.bt_login_submit);
        mBtLoginRegister = findViewById(R.id.bt_login_register);
        mTvLoginForgetPwd = findViewById(R.id.tv_login_forget_pwd);

        mTvLoginForgetPwd.setOnClickListener(this);
        mLlLoginPull.setOnClickListener(this);
        mIbNavigationBack.setOnClickListener(this);
        mEtLoginUsername.setOnClickListener(this);
        mIvLoginUsernameDel.setOnClickListener(this);
        mBtLoginSubmit.setOnClickListener(this);
        mBtLoginRegister.setOnClickListener(this);
        mEtLoginPwd.setOnClickListener(this);
        mIvLoginPwdDel.setOnClickListener(this);

        findViewById(R.id.ib_login_weibo).setOnClickListener(this);
        findViewById(R.id.ib_login_qq).setOnClickListener(this);
        findViewById(R.id.ib_login_wx).setOnClickListener(this);

        // Global layout callbacks fire on every layout pass, including when the soft keyboard
        // resizes the window, which onGlobalLayout uses to detect the keyboard.
        mLayBackBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mEtLoginUsername.setOnFocusChangeListener(this);
        // Both fields share one watcher, and afterTextChanged rereads both fields whichever one
        // changed.
        mEtLoginUsername.addTextChangedListener(this);
        mEtLoginPwd.setOnFocusChangeListener(this);
        mEtLoginPwd.addTextChangedListener(this);

        // Agreement row: the row, its text spans and the checkbox all toggle the same box, and the
        // tip view is shown by checkCheckBoxStatus when submitting unchecked.
        LinearLayout ll_sms= findViewById(R.id.checkbox_ll_sms);
        TextView tv_sms= findViewById(R.id.checkbox_tv_sms);
        CheckBox checkBox= findViewById(R.id.checkbox_sms);
        TextView tv_tips_sms= findViewById(R.id.checkbox_tips_sms);
        initAndBindCheckBox(ll_sms,tv_sms,checkBox,tv_tips_sms);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.ll_login_pull:
            // Toggles the options panel. A non-null tag on the pull view means the panel was last
            // raised, so the next tap lowers it with glide; the first tap finds no tag and raises
            // it.
            case R.id.ll_login_layer:
                // Cancelling running animations first lets their cancel listeners store the
                // current animated value in the layer's tag before f is read.
                mLlLoginPull.animate().cancel();
                mLlLoginLayer.animate().cancel();
                int height = mLlLoginOptions.getHeight();
                float f = 1;
                if (mLlLoginLayer.getTag() != null && (mLlLoginLayer.getTag() instanceof Float)) {
                    f = (float) mLlLoginLayer.getTag();
                }
                // Duration scales with the stored fraction: f = 1 gives 360 ms, and f = 0.5 gives
                // 180 ms, so a reversal partway through does not take the full time.
                int time = (int) (360 * f);
                if (mLlLoginPull.getTag() != null) {
                    mLlLoginPull.setTag(null);
                    glide(height, f, time);
                } else {
                    mLlLoginPull.setTag(true);
                    upGlide(height, f, time);
                }
                break;
            case R.id.ib_navigation_back:
                finish();
                break;
            case R.id.ib_login_qq:            // QQ登录
                qqLogin();
                break;
            case R.id.ib_login_weibo:         // 微博登录
                weiboLogin();
                break;
            case R.id.ib_login_wx:            // 微信登录
                weixinLogin();
                break;
            // Focus is moved explicitly and the field made focusable in touch mode before
            // requesting it, so a tap hands focus over and triggers onFocusChange.
            case R.id.et_login_pwd:
                mEtLoginUsername.clearFocus();
                mEtLoginPwd.setFocusableInTouchMode(true);
                mEtLoginPwd.requestFocus();
                break;
            case R.id.et_login_username:
                mEtLoginPwd.clearFocus();
                mEtLoginUsername.setFocusableInTouchMode(true);
                mEtLoginUsername.requestFocus();
                break;
            case R.id.iv_login_pwd_del:
                mEtLoginPwd.setText(null);
                break;
            case R.id.iv_login_username_del:
                mEtLoginUsername.setText(null);
                break;
            // Login only starts when the agreement box is ticked; otherwise checkCheckBoxStatus
            // has already shown the tip and nothing is sent.
            case R.id.bt_login_submit:          // 登录
                if(checkCheckBoxStatus()){
                    loginRequest();
                }
                break;
            case R.id.tv_login_forget_pwd:      // 忘记密码
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    private void weixinLogin() {     // 微信登录

    }

    private void weiboLogin() {       // 微博登录

    }

    private void qqLogin() {          // QQ登录

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_login_username:
                if (hasFocus) {
                    mLlLoginUsername.setActivated(true);
                    mLlLoginPwd.setActivated(false);
                }
                break;
            default:
                if (hasFocus) {
                    mLlLoginPwd.setActivated(true);
                    mLlLoginUsername.setActivated(false);
                }
                break;
        }
    }

    /**
     * Lowers the options panel to translationY = height and fades the layer to alpha 0 over the
     * given time. setListener replaces any listener left by upGlide on this view's animator, so
     * only these callbacks run.
     */
    private void glide(int height, float f, int time) {
        mLlLoginPull.animate().translationYBy(height - height * f).translationY(height).setDuration
                (time).start();
        mLlLoginLayer.animate().alphaBy(f * 1).alpha(0).setDuration(time).setListener(new
                AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
                }
                // GONE takes the faded layer out of layout, so it no longer covers or catches
                // touches; upGlide makes it visible again on start.
                mLlLoginLayer.setVisibility(View.GONE);
            }

        }).start();
    }

    /**
     * Raises the panel back to translationY 0 and fades the layer to alpha 1. The layer is made
     * visible at start because glide leaves it GONE.
     */
    private void upGlide(int height, float f, int time) {
        mLlLoginPull.animate().translationYBy(height * f).translationY(0).setDuration(time)
                .start();
        mLlLoginLayer.animate().alphaBy(1 - f).alpha(1).setDuration(time).setListener(new
                AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mLlLoginLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation instanceof ValueAnimator) {
                    mLlLoginLayer.setTag(((ValueAnimator) animation).getAnimatedValue());
                }
            }
        }).start();
    }

    @Override
    public void onGlobalLayout() {
        final ImageView logo = mIvLoginLogo;
        Rect r = new Rect();
        mLayBackBar.getWindowVisibleDisplayFrame(r);
        int screenHeight = mLayBackBar.getRootView().getHeight();
        int heightDifference = screenHeight - r.bottom;
        if (heightDifference > 300 && logo.getTag() == null) {
            final int height = logo.getHeight();
            final int width = logo.getWidth();
            mLogoHeight = height;
            mLogoWidth = width;
            logo.setTag(true);
            // Animates from 1 to 0 over 400 ms, scaling layout width, height and alpha together.
            // requestLayout is needed each frame because only the LayoutParams change.
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(400);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = logo.getLayoutParams();
                    params.height = (int) (height * f);
                    params.width = (int) (width * f);
                    logo.requestLayout();
                    logo.setAlpha(f);
                }
            });
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        } else if (heightDifference < 300 && logo.getTag() != null) {
            // Grows from 0 back to the saved size, since the logo's current size is zero after
            // shrinking.
            final int height = mLogoHeight;
            final int width = mLogoWidth;
            logo.setTag(null);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = logo.getLayoutParams();
                    params.height = (int) (height * f);
                    params.width = (int) (width * f);
                    logo.requestLayout();
                    logo.setAlpha(f);
                }
            });

            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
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
        String usernameStr = mEtLoginUsername.getText().toString().trim();
        String pwdStr = mEtLoginPwd.getText().toString().trim();
        if (usernameStr.length() > 0) {
            mIvLoginUsernameDel.setVisibility(View.VISIBLE);
        } else {
            mIvLoginUsernameDel.setVisibility(View.INVISIBLE);
        }
        if (pwdStr.length() > 0) {
            mIvLoginPwdDel.setVisibility(View.VISIBLE);
        } else {
            mIvLoginPwdDel.setVisibility(View.INVISIBLE);
        }

        // Only the button's look changes here; the button stays clickable, and loginRequest
        // repeats the emptiness check.
        if (TextUtils.isEmpty(pwdStr) || TextUtils.isEmpty(usernameStr)) {
            mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            mBtLoginSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
        } else {
            mBtLoginSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            mBtLoginSubmit.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 登录请求
     */
    private void loginRequest() {
        // The password is trimmed before hashing, so leading and trailing spaces never reach the
        // server.
        final String phone = mEtLoginUsername.getText().toString().trim();
        final String pwd = mEtLoginPwd.getText().toString().trim();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(this, R.string.msg_input_id_pass);
            return;
        }

        // The progress dialog is shown and the submit listener removed so repeated taps cannot
        // start parallel requests. The worker restores the listener when it ends.
        ProgressUtils.showProgress(this, R.string.progress_title, R.string.progress_dealing);
        findViewById(R.id.bt_login_submit).setOnClickListener(null);

        // The network call runs off the main thread. All UI work goes back through handler or
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {

                try {
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("deviceType", "1");
                    reqJson.put("deviceId", SystemUtils.getDeviceId(ActLogin.this));
                    reqJson.put("phone", phone);
                    // The password is sent as the output of MD5Utils.stringToMD5 rather than as
                    // typed.
                    reqJson.put("password", MD5Utils.stringToMD5(pwd));

                    JSONObject json = HttpService.requestValid(UrlBean.getLogin(), "POST",
                            reqJson);
                    // Success requires the code field to equal the string "200". A missing code
                    // defaults to "-1" and ends in the invalid-request toast.
                    if ("200".equals(JSONUtils.getString(json, "code", "-1"))) {
                        String ret = JSONUtils.getString(json, "ret", "");

                        // ret is itself JSON text and is parsed a second time. A missing ret
                        // (default "") or a missing state throws, and the catch below turns that
                        // into the exception toast.
                        JSONObject objResp = new JSONObject(ret);
                        String state = objResp.getString("state");

                        Message msg = Message.obtain();
                        // state "1" means logged in: the user record and phone are saved before
                        // the message is sent. "0" and any other state show the server message in
                        // a dialog.
                        if ("0".equals(state)) {
                            msg.what = MsgBean.MSG_DIALOG;
                        } else if ("1".equals(state)) {
                            msg.what = MsgBean.MSG_SUCCESS;
                            String strResult = JSONUtils.getString(objResp, "result", "{}");
                            UserBean user = new UserBean(strResult);
                            UserBiz.saveUserInfo(user);
                            ClientDataBiz.setPhone(phone);
                        } else {
                            msg.what = MsgBean.MSG_DIALOG;
                        }
                        // Message.obtain hands back a cleared message, so rspMsg is attached in
                        // every branch here. The success case in MyHandler does not read it.
                        if (msg.obj == null) {
                            msg.obj = JSONUtils.getString(objResp, "rspMsg", "");
                        }
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MsgBean.MSG_TOAST;
                        msg.obj = getResources().getString(R.string.msg_invalid_request);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Every failure in building, sending or parsing ends as the same generic
                    // toast, which also hides the progress dialog.
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MsgBean.MSG_TOAST;
                    msg.obj = getResources().getString(R.string.exception_occur);
                    handler.sendMessage(msg);
                }

                // Runs after the outcome message is posted, whatever it was, so the submit button
                // works again for a retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.bt_login_submit).setOnClickListener(ActLogin.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a closed activity alive; a
     * message arriving after the activity is collected is dropped. Created in onCreate, it handles
     * messages on the main thread's looper.
     */
    private static class MyHandler extends Handler{
        WeakReference<ActLogin> activity;
        MyHandler(ActLogin act){
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActLogin act = activity.get();
            if(act==null)
                return;
            switch (msg.what) {
                case MsgBean.MSG_TOAST:
                    // Each outcome hides the progress dialog first, since loginRequest shows it
                    // before every request.
                    ProgressUtils.hideProgress();
                    ToastUtils.showToast(act, (String) msg.obj);
                    break;
                case MsgBean.MSG_DIALOG:
                    ProgressUtils.hideProgress();
                    DialogUtils.showDialogOneButton(act, R.string.dlg_title, (String) msg.obj, R.string
                            .sure, null);
                    break;
                case MsgBean.MSG_SUCCESS:
                    ProgressUtils.hideProgress();
                    // Reports success to a caller that started this screen for a result.
                    act.setResult(RESULT_OK);
                    act.finish();
                    break;
            }
        }
    }

    //初始化协议checkbox
    private void initAndBindCheckBox(LinearLayout ll, TextView tv, CheckBox cb, final TextView tips){
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    tips.setVisibility(View.INVISIBLE);
            }
        });
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.performClick();
            }
        });

        // Splits the agreement text into four click spans. For example, with length 20, s1 at 10
        // (length 4) and s2 at 15 (length 4), the spans are [0,10) toggling the box, [10,14)
        // opening the terms page, [15,19) opening the privacy page and [19,20) toggling the box.
        // Character 14 gets no span.
        String str = getString(R.string.str_agreeprotol);
        String s1 = getString(R.string.protocal_name_1);
        String s2 = getString(R.string.protocal_name_2);
        int idx_s1 = str.indexOf(s1);
        int idx_s2 = str.indexOf(s2);
        SpannableString sp = new SpannableString(str);
        // The whole text is made white first. The two end spans skip super.updateDrawState and
        // stay white, while the two link spans call it and take the link colour.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),0,str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                // A transparent highlight stops the tapped span from flashing the selection
                // colour.
                if(widget instanceof TextView)
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                cb.performClick();
            }
        }, 0,idx_s1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View v) {
                // Debounces taps within 1000 ms using a tag on the tapped TextView. Both link
                // spans share that tag, so tapping the privacy link within a second of the terms
                // link is also ignored.
                Long lastTimeClick = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastTimeClick==null || (System.currentTimeMillis()- lastTimeClick)>1000)
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                else
                    return;

                Intent intent = new Intent();
                intent.setClass(ActLogin.this, ActWebView.class);
                // ActWebView receives the page address from a string resource, plus a flag
                // allowing it to reset its title.
                intent.putExtra("url",getString(R.string.url_ruanjianxieyi));
                intent.putExtra("allowResetTitle",true);
                startActivity(intent);
            }
        },idx_s1,idx_s1+s1.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View v) {
                Long lastTimeClick = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastTimeClick==null || (System.currentTimeMillis()- lastTimeClick)>1000)
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                else
                    return;

                Intent intent = new Intent();
                intent.setClass(ActLogin.this, ActWebView.class);
                intent.putExtra("url",getString(R.string.url_privacy));
                intent.putExtra("allowResetTitle",true);
                startActivity(intent);
            }
        },idx_s2,idx_s2+s2.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                if(widget instanceof TextView)
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                cb.performClick();
            }
        },idx_s2+s2.length(),str.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(sp);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // only draw and never fire.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    // 检测CheckBox的选择状态；未勾选弹出提示.
    private boolean checkCheckBoxStatus() {
        CheckBox cb_sms=findViewById(R.id.checkbox_sms);
        View tipsSms=findViewById(R.id.checkbox_tips_sms);
        if(cb_sms!=null && cb_sms.isChecked()){
            tipsSms.setVisibility(View.INVISIBLE);
            return true;
        }else if(cb_sms!=null){
            tipsSms.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
