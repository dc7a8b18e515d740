// Stand-in for the number-auth SDK's helper, which is not served by the registry. It answers as
// the service does when it cannot get the phone number from the carrier: getLoginToken(...) posts
// to the main looper onTokenFailed({"code":"600011","msg":"no token: carrier number auth not available"})
// on the listener set at that moment (nothing if it was set to null). It never shows an auth page,
// so the page, loading, logger, SDK info and UI calls do nothing.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {

    private static final String NO_TOKEN_RET =
            "{\"code\":\"600011\",\"msg\":\"no token: carrier number auth not available\"}";

    private TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public Reporter getReporter() {
        return new Reporter();
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void getLoginToken(Context context, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenFailed(NO_TOKEN_RET);
                }
            }
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public static class Reporter {

        public void setLoggerEnable(boolean enable) {
        }
    }
}
