/*
 * Shows a full-screen splash ad from the ad SDK before opening MainActivity, or skips straight to
 * MainActivity. onCreate reads the stored start-screen ad settings. Only when their type is
 * AD_TYPE_CSJ does it initialise and start the SDK, whose success callback creates the ad client
 * and requests a splash ad with a timeout. SDK start failure, load failure, render failure, an
 * unusable view and the ad's close callback all lead to goToMainActivity, which starts
 * MainActivity and finishes this screen. Once this screen has been stopped, coming back to it also
 * jumps to the main screen.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.qq.e.ads.splash.SplashAD;
import com.wellarex.job.App;
import com.wellarex.job.R;
import com.wellarex.job.bean.ConstBean;
import com.wellarex.job.bean.ScreenBrandBean;
import com.wellarex.job.biz.ClientDataBiz;
import com.wellarex.job.util.ToastUtils;

import java.lang.ref.WeakReference;

/***
 * 穿山甲开屏广告
 */
public class ActShowBrandCSJ extends Activity {


    private static final String TAG = "SplashActivity";
    /**
     * Timeout passed with the splash request as the last argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 5000;
    //开发者后台首页申请appID，开发者自己的产品appId，每个产品对应一个id
    public static String CSJ_APPID = "YOUR_CSJ_APP_ID";
    /**
     * Sent to the SDK as the app name when buildConfig assembles the configuration.
     */
    public static String CSJ_APPNAME = "如意三人行";
    //是否强制跳转到主页面
    private boolean mForceGoMain;
    /**
     * Holds the rendered splash view; goToMainActivity empties it before finishing.
     */
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    private MyHandler handler;
    /**
     * Ad position id for the request; loadAd copies it from bean.posId before loadSplashAd reads
     * it.
     */
    private String mCodeId = "";
    //是否是模板广告
    private boolean mIsExpress = false;
    /**
     * Start-screen ad settings read in onCreate: type picks the path, appId goes into the SDK
     * config, and posId becomes the ad position id.
     */
    ScreenBrandBean bean;
    private SplashAD splashAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏和标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created before either path can send GOTO_MAIN, because both the SDK failure callback and
        // the non-ad branch post to it.
        handler = new MyHandler(this);
        bean = ClientDataBiz.getStartScreenAd(this);
        setContentView(R.layout.showbrand_csj);

        mSplashContainer = findViewById(R.id.splash_container);
        // Only type AD_TYPE_CSJ starts the ad SDK. Any other type skips the ad and goes straight to
        // the main screen through the handler.
        if (ConstBean.AD_TYPE_CSJ.equals(bean.type)) {
            /**
             * TTAdSdk.init调用后即可随时调用SDK其他接口
             */
            TTAdSdk.init(App.getInstance(), buildConfig(App.getInstance(), bean.appId));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                    loadAd();
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                    // Posts to the handler instead of navigating directly, so startApp runs on the
                    // handler's looper (the one onCreate's thread had), and does nothing if the
                    // activity has been collected.
                    handler.sendEmptyMessage(MyHandler.GOTO_MAIN);
                }
            });

        } else {
            handler.sendEmptyMessage(MyHandler.GOTO_MAIN);
        }

    }

    /****
     * 配置TTAdConfig
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(CSJ_APPNAME)
                .debug(false) //测试阶段打开，可以通过日志排查问题并为您解决，上线前需关闭该开关
                .build();
    }

    /**
     * The ad client must exist before loadSplashAd uses mTTAdNative, so this runs only from the
     * SDK start success callback.
     */
    private void loadAd() {
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);


        mCodeId = bean.posId;
        //加载开屏广告
        loadSplashAd();
    }

    /**
     * Entry point the handler calls for GOTO_MAIN.
     */
    protected void startApp() {
        goToMainActivity();
    }

    //在开屏界面按返回键不退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so back does not
        // close the splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Set by onStop. For example, if the user taps the ad, leaves for another screen and later
        // returns, this screen goes straight to MainActivity instead of showing the splash again.
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Screen size in pixels plus density. The template branch turns these into dp: 1080 x 2340
        // px at density 3.0 gives 360 x 780 dp.
        int width = ClientDataBiz.getScreenResolution().width;
        int height = ClientDataBiz.getScreenResolution().height;
        float density = ClientDataBiz.getScreenResolution().density;
        //step3:创建开屏广告请求参数AdSlot
        AdSlot adSlot;
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp，
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setImageAcceptedSize(width, height)
                    .setExpressViewAcceptedSize(width / density, height / density)
                    .build();
        } else {
            // Non-template request: pixel image size plus the PRELOAD load type.
            adSlot = new AdSlot.Builder()
                    .setCodeId(mCodeId)
                    .setImageAcceptedSize(width, height)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        }
        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // A load failure goes straight to the main screen, so the user is not left on an
                // empty splash.
                goToMainActivity();
            }

            // Nothing is shown here; display waits for onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                View splashView = ad.getSplashView();
                // The view is added only when the ad produced one, the container exists and this
                // screen is not already finishing; in every other case the app moves on.
                if (splashView != null && mSplashContainer != null && !ActShowBrandCSJ.this.isFinishing()) {
                    // Clearing first leaves exactly one ad view in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Closing the ad, by whatever closeType, continues to the main screen.
                        goToMainActivity();

                    }
                });
                // The download listener is attached only for download-type ads; its hasShow flag
                // turns true on the first active-download callback and stays true.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {

                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }

    /**
     * Order: launch MainActivity, clear the ad view out of the container, then finish this screen.
     */
    private void goToMainActivity() {

        Intent intent = new Intent(ActShowBrandCSJ.this, MainActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();
        finish();
    }


    private void showToast(String msg) {

        ToastUtils.showToast(this, msg);
    }


    /**
     * Static, holding the activity only weakly, so a queued message does not keep a destroyed
     * activity alive.
     */
    private static class  MyHandler extends Handler {

        WeakReference<ActShowBrandCSJ> activity;

        public MyHandler(ActShowBrandCSJ activity) {
            this.activity = new WeakReference<ActShowBrandCSJ>(activity);
        }
        public final static int  GOTO_MAIN = 115;

        @Override
        public void handleMessage(Message msg) {
            ActShowBrandCSJ activity = this.activity.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }

            if (msg.what == GOTO_MAIN) {
                activity.startApp();
            }
        }

    }
}
