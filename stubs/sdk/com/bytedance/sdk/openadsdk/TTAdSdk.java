// Stand-in for the CSJ ad SDK's entry class, which is not served by the registry. init(...) only
// marks the SDK as initialised; start(callback) posts callback.success() to the main looper, and
// isInitSuccess() then answers true. The ad itself is never served: see TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    private static boolean initSuccess = false;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        initSuccess = true;
    }

    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
