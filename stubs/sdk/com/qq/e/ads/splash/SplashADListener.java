// Stand-in for the Tencent ad SDK's splash listener, which is not served by the registry. It has
// the callbacks the app implements; the stand-in SplashAD only ever calls onNoAD.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADLoaded(long expireTimestamp);

    void onADExposure();
}
