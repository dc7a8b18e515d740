/*
 * Checks the activity list on the second main tab and the web page that an activity opens, through
 * the Phone stub and Robolectric shadows. An open activity leads to its page when the user is
 * logged in and to the login otherwise, while an ended one stays on the list. The page test drives
 * the WebViewClient directly. It checks that a navigation survives leaving and returning, and that
 * a link with no app to open it is handled without a crash.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellarex.job.act.ActActivityWebView;
import com.wellarex.job.act.ActSetting;
import com.wellarex.job.act.ActSplashWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void openActivitiesOpenTheirPageWhenLoggedInTheLoginWhenNotAndEndedOnesNothing() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok").tap("wenda");
        String s = flat(phone);
        // flat joins each item's title, place and button into one line; the ended item's button
        // reads 已结束.
        assertTrue(s, s.contains("\"周末求职技能分享会\" place AppCompatTextView \"深圳\" btnViewDetail AppCompatTextView \"查看详情\"")
                && s.contains("\"模拟面试体验营\" place AppCompatTextView \"广州\" btnViewDetail AppCompatTextView \"查看详情\"")
                && s.contains("\"春季校园招聘会\" place AppCompatTextView \"北京\" btnViewDetail AppCompatTextView \"已结束\""));

        // Tapping an ended activity leaves the main screen on top.
        assertTrue(flat(phone.tap("春季校园招聘会")).startsWith("== MainActivity"));
        // Logged out: the one-key login, which finds no carrier token and falls back to the SMS login.
        assertTrue(flat(phone.tap("周末求职技能分享会")).startsWith("== ActSmsLogin1"));
        phone.back();

        // Logs in without leaving the list, so the next taps open pages.
        LoggedIn.as("13900139000");
        s = flat(phone.tap("模拟面试体验营"));
        assertTrue(s, s.startsWith("== ActActivityWebView") && s.contains("menu_title TextView \"模拟面试体验营\"")
                && s.contains("page http://jobapp.example/srxweb/page/activity/2.html"));
        s = flat(phone.back().tap("周末求职技能分享会"));
        assertTrue(s, s.contains("page http://jobapp.example/srxweb/page/activity/1.html"));
    }

    @Test
    public void thePageReachedInAnActivityStaysAfterLeavingAndAChatLinkWithoutItsAppCrashesNothing() throws Exception {
        Phone phone = new Phone().start(ActActivityWebView.class, new Intent().putExtra("title", "模拟面试体验营")
                .putExtra("url", "http://jobapp.example/srxweb/page/activity/2.html"));
        WebView web = phone.top().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://jobapp.example/srxweb/page/activity/1.html");
        phone.start(ActSetting.class, new Intent()).back();
        // Returning from settings does not reload the extra's URL; the page reached by the link
        // stays.
        assertEquals("http://jobapp.example/srxweb/page/activity/1.html", shadowOf(web).getLastLoadedUrl());

        // checkActivities(true) makes Robolectric throw when starting an activity that nothing
        // resolves, so a true return with the screen unchanged shows that the chat link is handled
        // without a crash.
        shadowOf(phone.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=10001"));
        assertTrue(phone.screen().startsWith("== ActActivityWebView"));
    }

    private static String flat(Phone phone) {
        // Collapses every run of whitespace to one space, so multi-line dumps compare as single
        // lines.
        return phone.screen().replaceAll("\\s+", " ");
    }
}
