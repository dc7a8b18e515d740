/*
 * Builds alert dialogs with one or two buttons. The public overloads differ only in taking the
 * message as text or as a string resource. The resource forms check the activity, resolve the
 * message with getString, then all funnel into show, which builds the dialog on the UI thread.
 */
package com.wellarex.job.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * AlertDialog helpers. A null listener only dismisses the dialog. A null or finishing activity
 * shows nothing.
 */
public class DialogUtils {

    /**
     * Passes 0 as the negative id, which show reads as no second button.
     */
    public static void showDialogOneButton(final Activity act, final int titleId, final String msg,
                                           final int btnId, final DialogInterface.OnClickListener listener) {
        show(act, titleId, msg, btnId, listener, 0, null);
    }

    public static void showDialogOneButton(final Activity act, final int titleId, final int msgId,
                                           final int btnId, final DialogInterface.OnClickListener listener) {
        // This check must come before getString, which would throw on a null activity.
        if (act == null || act.isFinishing()) {
            return;
        }
        show(act, titleId, act.getString(msgId), btnId, listener, 0, null);
    }

    public static void showDialog(final Activity act, final int titleId, final String msg,
                                  final int posId, final DialogInterface.OnClickListener posListener,
                                  final int negId, final DialogInterface.OnClickListener negListener) {
        show(act, titleId, msg, posId, posListener, negId, negListener);
    }

    /**
     * Two-button form with a resource message. Passing negId 0 gives a single button, just like
     * showDialogOneButton.
     */
    public static void showDialog(final Activity act, final int titleId, final int msgId,
                                  final int posId, final DialogInterface.OnClickListener posListener,
                                  final int negId, final DialogInterface.OnClickListener negListener) {
        if (act == null || act.isFinishing()) {
            return;
        }
        show(act, titleId, act.getString(msgId), posId, posListener, negId, negListener);
    }

    /**
     * negId 0 means one button. Not cancelable, so the dialog always ends through a button and
     * its listener.
     */
    private static void show(final Activity act, final int titleId, final String msg,
                             final int posId, final DialogInterface.OnClickListener posListener,
                             final int negId, final DialogInterface.OnClickListener negListener) {
        // An exception thrown while posting is printed and dropped, so callers never see it. The
        // same holds for one thrown while building the dialog when runOnUiThread runs it at once.
        try {
            if (act == null || act.isFinishing()) {
                return;
            }
            // Runs at once when called on the UI thread, as the handlers do.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle(titleId);
                    builder.setMessage(msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(posId, posListener);
                    if (negId != 0) {
                        builder.setNegativeButton(negId, negListener);
                    }
                    builder.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
