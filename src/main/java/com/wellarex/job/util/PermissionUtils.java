/*
 * Asks the user, on API 22 and later, for phone-state, external-storage write and Wi-Fi-state
 * permissions; the answer reaches the activity's onRequestPermissionsResult under request code
 * 123, and below API 22 nothing is requested.
 */
package com.wellarex.job.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    //申请运行时权限
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityCompat.requestPermissions(activity, new String[]
                    {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                    }, 123);
        }

    }

}
