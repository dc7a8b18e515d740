// Stand-in for the CSJ ad SDK's ad loader, which is not served by the registry. It answers as the
// service does when it has no ad: loadSplashAd(...) posts
// onSplashLoadFail(CSJAdError 5000, "no ad available") to the given listener on the main looper.
// No other callback is ever made.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    private static final int NO_AD_CODE = 5000;
    private static final String NO_AD_MSG = "no ad available";

    public interface CSJSplashAdListener {
        void onSplashLoadFail(CSJAdError error);

        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG));
            }
        });
    }
}
