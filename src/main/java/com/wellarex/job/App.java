package com.wellarex.job;

import android.app.Application;

/**
 * The application object. getInstance() is set in onCreate, which runs before the first screen,
 * so PrefUtils, PrefBiz and SizeUtil can use it from the splash screen on.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Setup that may only run after the user accepted the privacy dialog. MainActivity calls it
     * each time it is created, so it must be safe to call again. The ad SDK is set up by its own
     * splash screen (ActShowBrandCSJ) and the pay SDKs need no setup, so nothing is left to do here.
     */
    public void init() {
    }
}
