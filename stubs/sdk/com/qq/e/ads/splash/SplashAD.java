// Stand-in for the Tencent ad SDK's splash ad, which is not served by the registry. It answers as
// the service does when it has no ad: fetchAdOnly() posts onNoAD(AdError 5000, "no ad available")
// to the given listener on the main looper. showAd(...) has nothing fetched to show and does
// nothing.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final int NO_AD_CODE = 5000;
    private static final String NO_AD_MSG = "no ad available";

    private SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD_CODE, NO_AD_MSG));
            }
        });
    }

    public void showAd(ViewGroup container) {
    }
}
