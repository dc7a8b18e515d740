/*
 * Logs in over HTTP under a running main screen and goes through settings: each document row opens
 * ActWebView at its page, about shows the version, and logout hides the logged-in rows at once and
 * on a later visit.
 */
package com.wellarex.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarex.job.act.ActSplashWelcome;
import com.wellarex.job.biz.UserBiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsOpenTheirPagesAndLogoutClearsTheUser() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok");
        LoggedIn.as("13900139000");
        String s = phone.tap("wo").tap("item_setting").screen();
        assertTrue(s, s.contains("item_logout") && s.contains("item_zhuxiao"));

        // Each pair holds a settings row id and the page name expected in the web view address.
        String[][] pages = {{"item_user_protocal", "agreement"}, {"item_privacy_protocal", "privacy"}, {"item_sdklist", "sdklist"}};
        for (String[] page : pages) {
            s = phone.tap(page[0]).screen();
            assertTrue(s, s.startsWith("== ActWebView") && s.contains("page http://jobapp.example/srxweb/page/" + page[1] + ".html"));
            phone.back();
        }
        s = phone.tap("item_about").screen();
        assertTrue(s, s.startsWith("== ActAbout") && s.contains("\"版本 1.0\""));

        s = phone.back().tap("item_logout").screen();
        // Logout stays on the settings screen but removes both logged-in rows, and "me" then shows
        // the user as logged out.
        assertTrue(s, s.startsWith("== ActSetting") && !s.contains("item_logout") && !s.contains("item_zhuxiao"));
        assertFalse(UserBiz.isUserLogin());
        assertTrue(phone.back().screen().contains("\"未登录\""));
        s = phone.tap("item_setting").screen();
        assertTrue(s, !s.contains("item_logout") && !s.contains("item_zhuxiao"));
    }
}
