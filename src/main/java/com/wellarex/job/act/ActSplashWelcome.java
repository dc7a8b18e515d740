/*
 * Runs the launch screen: on a fresh task it first requires privacy consent, then fetches a
 * start-screen ad configuration in the background and, 1200 ms after that finishes, routes to one
 * of three destinations. Consent is kept in the "srx" preferences under "agree" and mirrored to
 * ClientDataBiz as protocol state "1". BrandScreenAsync requires that state before any network
 * call. It stores the parsed ScreenBrandBean, which onPostExecute reads back to pick a handler
 * message. MyHandler turns that message into startApp, startBrandAppGDT or startBrandAppCSJ, and
 * the skip button cancels the timer path and starts the main screen directly.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarex.job.R;
import com.wellarex.job.bean.ConstBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.ScreenBrandBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.component.GlobalPrivacyDialog;
import com.wellarex.job.component.OnConfirmListener;
import com.wellarex.job.component.OnMyCancelListener;
import com.wellarex.job.util.JSONUtils;
import com.wellarex.job.web.HttpService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActSplashWelcome extends Activity {
    private MyHandler handler;
    TextView skipView;
    ImageView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, for example when the launcher starts it
        // over an app that is already running, it closes at once so the consent and ad flow is not
        // repeated.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The handler is created before anything can post to it, because both the skip listener
        // and BrandScreenAsync send messages through this field.
        handler = new MyHandler(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Screen metrics are recorded before the layout is set, and recorded again on every
        // handler route before leaving this screen.
        setResolution();
        setContentView(R.layout.act_splash_welcome);

        skipView = findViewById(R.id.skip);
        // The skip button starts invisible; its listener is attached even so.
        skipView.setVisibility(View.INVISIBLE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending MSG_TIMER_TIMESUP keeps the timer from calling startApp a
                // second time after the skip tap has already done so.
                handler.removeMessages(MsgBean.MSG_TIMER_TIMESUP);
                handler.post(startRunnable);
            }
        });

        // The default of false means a first launch, or one with cleared preferences, always shows
        // the consent dialog.
        boolean isAgree = getSharedPreferences("srx", MODE_PRIVATE).getBoolean("agree", false);
        if (!isAgree){
            showPrivacyDialog();
        }else{
            new BrandScreenAsync().execute();
        }
    }

    private void showPrivacyDialog(){
        GlobalPrivacyDialog dialog = new GlobalPrivacyDialog(this);
        // With outside touches and back presses disabled, only the confirm or cancel listener can
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Consent is saved before protocol state "1" is set, and the ad task starts last,
                // because doInBackground checks that state.
                getSharedPreferences("srx", MODE_PRIVATE).edit().putBoolean("agree", true).apply();
                ClientDataBiz.setProtocalState("1");
                new BrandScreenAsync().execute();
            }
        });
        dialog.setOnCancelListener(new OnMyCancelListener() {
            @Override
            public void onCancel() {
                // Declining closes the splash without starting any other screen.
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Returns true only when the fetched "type" equals one of the two ad type constants, and in
     * that case it has already stored the matching ScreenBrandBean.
     */
    private class BrandScreenAsync extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String state = ClientDataBiz.getProtocalState();
            // Without protocol state "1" no request is made, and the false result sends the flow
            // down the plain timer path.
            if (!"1".equals(state)){
                return false;
            }
            try{
                // Any network or JSON failure lands in the catch below and ends in a false result,
                // so a broken response still reaches MainActivity.
                JSONObject json = new JSONObject(HttpService.getFile(getString(R.string.url_ad)));
                String type = JSONUtils.getString(json, "type", "");
                String appid = JSONUtils.getString(json, "appid", "");
                String posid = JSONUtils.getString(json, "posid", "");
                if (ConstBean.AD_TYPE_GDT.equals(type)){
                    ClientDataBiz.setStartScreenAd(new ScreenBrandBean(ConstBean.AD_TYPE_GDT, appid, posid));
                    return true;
                }
                if (ConstBean.AD_TYPE_CSJ.equals(type)){
                    ClientDataBiz.setStartScreenAd(new ScreenBrandBean(ConstBean.AD_TYPE_CSJ, appid, posid));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result reads back the stored bean to choose the route. For example, type
            // AD_TYPE_CSJ sends MSG_ACTION_SHOW_BRAND_PAGE_CSJ after 1200 ms, while a false result
            // sends MSG_TIMER_TIMESUP after the same delay.
            if (result){
                ScreenBrandBean sbb = ClientDataBiz.getStartScreenAd(ActSplashWelcome.this);
                if (ConstBean.AD_TYPE_GDT.equals(sbb.type)){
                    handler.sendEmptyMessageDelayed(MsgBean.MSG_ACTION_SHOW_BRAND_PAGE_GDT, 1200);
                }else if (ConstBean.AD_TYPE_CSJ.equals(sbb.type)){
                    handler.sendEmptyMessageDelayed(MsgBean.MSG_ACTION_SHOW_BRAND_PAGE_CSJ, 1200);
                }else{
                    handler.sendEmptyMessageDelayed(MsgBean.MSG_TIMER_TIMESUP, 1200);
                }
            }else{
                handler.sendEmptyMessageDelayed(MsgBean.MSG_TIMER_TIMESUP, 1200);
            }
        }
    }

    private class MyHandler
        extends Handler {

        /**
         * A weak reference keeps delayed messages, queued for up to 1200 ms, from holding the
         * activity reachable.
         */
        WeakReference<ActSplashWelcome> acts;

        MyHandler(ActSplashWelcome act) {
            acts = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ActSplashWelcome act = acts.get();
            // Messages that arrive after the activity is gone or finishing are dropped. This
            // covers the case where a skip tap already called startApp and finish before the timer
            // fired.
            if (act == null || act.isFinishing()) {
                return;
            }
            switch (msg.what){
                case MsgBean.MSG_TIMER_TIMESUP:
                    setResolution();
                    startApp();
                    break;
                case MsgBean.MSG_ACTION_SHOW_BRAND_PAGE_GDT:
                    setResolution();
                    startBrandAppGDT();
                    break;
                case MsgBean.MSG_ACTION_SHOW_BRAND_PAGE_CSJ:
                    setResolution();
                    startBrandAppCSJ();
                    break;
            }
        }
    }

    /**
     * Posted by the skip listener, so startApp runs after the click callback returns.
     */
    final private Runnable startRunnable = new Runnable(){
        @Override
        public void run() {
            startApp();
        }
    };

    /**
     * MainActivity is started before ActShowBrand, so ActShowBrand sits on top of MainActivity in
     * the back stack.
     */
    protected void startBrandAppGDT(){
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, MainActivity.class);
        startActivity(mainIntent);
        Intent intent = new Intent();
        intent.setClass(ActSplashWelcome.this, ActShowBrand.class);
        startActivity(intent);
        finish();
    }

    /**
     * This route starts only ActShowBrandCSJ and does not start MainActivity here.
     */
    protected void startBrandAppCSJ(){
        Intent intent = new Intent();
        intent.setClass(this, ActShowBrandCSJ.class);
        startActivity(intent);
        finish();
    }


    protected void startApp(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The metrics are stored only when both width and height are positive, so a zero-sized reading
     * is never passed to ClientDataBiz.
     */
    private void setResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float densityFactor = dm.density;
        if (width > 0 && height > 0) {
            ClientDataBiz.setScreenResolution(width, height, densityFactor);
        }
    }
}
