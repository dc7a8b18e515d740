/*
 * Wraps InputMethodManager, and each method does nothing for a null activity or view. The
 * view-less hide falls back to the window's decor view, so it always has a window token to pass.
 */
package com.wellarex.job.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputMethodUtils {

    public static void show(Activity act, View view) {
        if (act == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks rather than forces, and the view normally needs focus for the
            // keyboard to appear.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(Activity act, View view) {
        if (act == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was shown. The token names the window, so any
            // view attached to it works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hide(Activity act) {
        if (act == null) {
            return;
        }
        View view = act.getCurrentFocus();
        if (view == null) {
            view = act.getWindow().getDecorView();
        }
        hide(act, view);
    }
}
