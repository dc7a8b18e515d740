/*
 * Shows a full-screen start screen that either plays an SDK splash ad or closes at once, based on
 * the start-screen config from ClientDataBiz. With an ad, the listener finishes the screen on
 * dismissal or on a failed load, and it hides the brand image once the ad appears. Any other
 * config type posts MSG_TIMER_TIMESUP to MyHandler, which finishes the screen on the main thread.
 * The back key does not close this screen.
 */
package com.wellarex.job.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.wellarex.job.R;
import com.wellarex.job.bean.ConstBean;
import com.wellarex.job.bean.MsgBean;
import com.wellarex.job.bean.ScreenBrandBean;
import com.wellarex.job.biz.ClientDataBiz;

import java.lang.ref.WeakReference;

/**
 * 显示品牌首页
 */
public class ActShowBrand extends Activity {

	private MyHandler handler;

	ScreenBrandBean bean;
	ImageView  view;
	private SplashAD splashAD;
	private int showTime = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		handler = new MyHandler(this);
		// ClientDataBiz must return a bean here; a null type takes the no-ad branch, because the
		// comparison is made on the constant.
		bean = ClientDataBiz.getStartScreenAd(this);
		setContentView(R.layout.showbrand);
		view = findViewById(R.id.brandImg);
		// Type AD_TYPE_GDT shows an SDK splash ad in ad_part, and this screen ends only through the
		// listener callbacks. Any other type posts MSG_TIMER_TIMESUP, which closes the screen at
		// once.
		if(ConstBean.AD_TYPE_GDT.equals(bean.type)){
			splashAD = new SplashAD(this, bean.posId, new GDTSplashADListener(), 0);
			// The ad is fetched first and then drawn into the ad_part container from the layout.
			splashAD.fetchAdOnly();
			splashAD.showAd((ViewGroup)findViewById(R.id.ad_part));
		}else{
			handler.sendEmptyMessage(MsgBean.MSG_TIMER_TIMESUP);
		}
	}

	/**
	 * This only finishes the screen. It is reached from MSG_TIMER_TIMESUP, from ad dismissal and
	 * from a failed ad load.
	 */
	protected void startApp() {
		finish();
	}

	private Runnable startRunnable = new Runnable() {
		
		@Override
		public void run() {
			startApp();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns without reaching Activity's own handling, which is what would turn
		// it into a back press, so only the ad flow or the message ends this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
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
	 * Holds the screen weakly and handles only MSG_TIMER_TIMESUP; a message that arrives after the
	 * screen is gone does nothing.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ActShowBrand> activity;

		public MyHandler(ActShowBrand act) {
			activity = new WeakReference<ActShowBrand>(act);
		}

		public void handleMessage(Message msg) {
			ActShowBrand theActivity = activity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) { 
			case MsgBean.MSG_TIMER_TIMESUP:
				theActivity.startApp();
				break;
			}
		}
	}


	/**
	 * Ends the screen from two callbacks: dismissal and a failed ad load. The others only log,
	 * apart from onADPresent, which hides the brand image.
	 */
	class GDTSplashADListener implements SplashADListener {
		@Override
		public void onADDismissed() {
			Log.i("AD_DEMO", "SplashADDismissed");
			ActShowBrand.this.startApp();
		}

		@Override
		public void onNoAD(AdError adError) {
			// The SDK error code and message are logged before the screen finishes, so a failed
			// load still leaves the splash.
			Log.i("AD_DEMO", "SplashADError:"+adError.getErrorCode()+" " + adError.getErrorMsg());
			ActShowBrand.this.startApp();
		}

		@Override
		public void onADPresent() {
			Log.i("AD_DEMO", "SplashADPresent");
			// INVISIBLE hides the brand image but keeps its layout space, so the ad container does
			// not shift when the ad appears.
			ActShowBrand.this.findViewById(R.id.brandImg).setVisibility(View.INVISIBLE);
		}

		@Override
		public void onADClicked() {
			Log.i("AD_DEMO", "SplashADClicked");
		}

		/**
		 * 倒计时回调，返回广告还将被展示的剩余时间。
		 *
		 * @param millisUntilFinished 剩余的时间，毫秒级别
		 */
		@Override
		public void onADTick(long millisUntilFinished) {
			Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		}

		@Override
		public void onADLoaded(long expireTimestamp) {
			Log.i("AD_DEMO", "SplashADFetch expireTimestamp:" + expireTimestamp);
		}

		@Override
		public void onADExposure() {
		}
	}
}
