/*
 * Reads the screen size in pixels from the default display and converts between dp and pixels
 * using the display density.
 */
package com.wellarex.job.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.wellarex.job.App;

public class SizeUtil {

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // -1 means no WindowManager was returned, so callers should treat a negative size as
        // unknown.
        if (wm == null) {
            return -1;
        }else {
            Point point = new Point();
            // From API 17 the real size includes system bars such as the status bar; older
            // versions use getSize, which leaves some decoration out, so values differ by version.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                wm.getDefaultDisplay().getRealSize(point);//包括状态栏
            }else
            {
                wm.getDefaultDisplay().getSize(point);
            }
            return point.x;
        }
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }else {
            Point point = new Point();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                wm.getDefaultDisplay().getRealSize(point);//包括状态栏
            }else
            {
                wm.getDefaultDisplay().getSize(point);
            }
            return point.y;
        }
    }

    public static float dip2px(Context context, float dipValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        // The result is not rounded, e.g. 16dp at density 2.0 gives 32.0px.
        return dipValue * scale;
    }

    public static float px2dip(Context context, int px) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // E.g. 48px at density 3.0 gives 16.0; on any failure the raw px comes back unchanged.
            return px / scale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }
}
