package com.wellarex.job.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemUtils {

    /**
     * The stable device id from DeviceIdFactory. The first call builds and stores it, so it may
     * read prefs; callers run it on worker threads.
     */
    public static String getDeviceId(Activity activity) {
        return new DeviceIdFactory(activity).getDeviceId();
    }

    /**
     * versionName from the manifest, or "" if the package is not found.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode from the manifest, or 0 if the package is not found.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * A short device summary, e.g. "Xiaomi MI 8, Android 10 (API 29)".
     */
    public static String getSystemInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
