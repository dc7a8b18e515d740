/*
 * Shows short, centered toasts from a string resource or a text, replacing any toast still shown;
 * each call posts its work to the activity's UI thread, so callers may be on any thread.
 */
package com.wellarex.job.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Read and written only inside the posted tasks, so the cancel-then-replace step runs on the
     * main thread.
     */
    private static Toast mToast;
    static Toast toast;

    public static final void showToast(final Activity act, final  int msgId) {
        try {
            // A null or finishing activity shows nothing.
            if (act == null || act.isFinishing()) {
                return;
            }
            act.runOnUiThread(new Runnable() {
                public void run() {
                    // Cancelling the previous toast first stops rapid calls from queueing toasts
                    // one after another.
                    if(mToast != null){
                        mToast.cancel();
                        mToast = null;
                    }

                    mToast = Toast.makeText(act, msgId, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showToast(final Activity act, final String msg) {
        try {
            // Unlike the resource variant, a null or empty message is also skipped.
            if (act == null || act.isFinishing() || TextUtils.isEmpty(msg)) {
                return;
            }
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if(mToast != null){
                        mToast.cancel();
                        mToast = null;
                    }

                    mToast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
