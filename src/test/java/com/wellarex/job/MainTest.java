/*
 * Starts the app at the splash screen, accepts the dialog, then taps the bottom tabs "wenda", "wo"
 * and "home" in turn, checking that each switch shows the new tab's content and drops the previous
 * tab's.
 */
package com.wellarex.job;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarex.job.act.ActSplashWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void theBottomNavigationSwitchesHomeActivitiesAndMe() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok");
        String s = phone.screen();
        // The whole screen dump is also the assertion message, so a failure prints what was shown;
        // "item_setting" appears only on the "wo" tab.
        assertTrue(s, s.contains("简历这样写，面试机会翻倍") && !s.contains("item_setting"));
        s = phone.tap("wenda").screen();
        assertTrue(s, s.contains("周末求职技能分享会") && !s.contains("简历这样写，面试机会翻倍"));
        s = phone.tap("wo").screen();
        assertTrue(s, s.contains("item_setting") && !s.contains("周末求职技能分享会"));
        s = phone.tap("home").screen();
        assertTrue(s, s.contains("简历这样写，面试机会翻倍") && !s.contains("item_setting"));
    }
}
