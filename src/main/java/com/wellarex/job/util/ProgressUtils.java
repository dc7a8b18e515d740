/*
 * Shows and hides one indeterminate, user-cancelable progress dialog held in a static field: each
 * show dismisses the previous dialog before creating a new one, and hideProgress dismisses and
 * forgets it.
 */
package com.wellarex.job.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressUtils {

    /**
     * Stays set after the user cancels the dialog, until hideProgress or the next show replaces
     * it.
     */
    private static ProgressDialog pd;

    public static void showProgress(Activity act, int titleId, int resId) {
        try {
            // A finishing activity gets no dialog; exceptions such as a bad resource id are
            // printed and swallowed.
            if (act.isFinishing()) {
                return;
            }
            if (pd != null) {
                pd.dismiss();
            }
            if (act != null) {
                pd = ProgressDialog.show(act, act.getString(titleId), act.getString(resId), true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgress(Activity act, int titleId, String message) {
        try {
            if (act.isFinishing()) {
                return;
            }
            if (pd != null) {
                pd.dismiss();
            }
            if (act != null) {
                pd = ProgressDialog.show(act, act.getString(titleId), message, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgress() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

}
