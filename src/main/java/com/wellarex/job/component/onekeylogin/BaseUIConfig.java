package com.wellarex.job.component.onekeylogin;

import android.app.Activity;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.wellarex.job.R;

/**
 * Style of the one-tap login auth page. init picks the style and configAuthPage applies it to the
 * helper before the token is requested.
 */
public abstract class BaseUIConfig {

    protected Activity mActivity;
    protected PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    /**
     * The app has a single style (uiType 0), so every uiType gets it.
     */
    public static BaseUIConfig init(int uiType, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new DefaultUIConfig(activity, authHelper);
    }

    public abstract void configAuthPage();

    /**
     * Shows the app name in the title bar of the auth page.
     */
    private static class DefaultUIConfig extends BaseUIConfig {

        DefaultUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
            super(activity, authHelper);
        }

        @Override
        public void configAuthPage() {
            mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                    .setNavText(mActivity.getString(R.string.app_name))
                    .create());
        }
    }
}
