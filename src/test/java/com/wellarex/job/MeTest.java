/*
 * Tests the "me" tab. The first test logs in through the SMS screens opened from the tab and then
 * opens each profile row; the second logs in over HTTP and then spoils the server token. The flat
 * helper collapses whitespace so that labels on neighbouring views can be matched as one phrase.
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
public class MeTest {

    private static final String PHONE = "13800138000";

    @Test
    public void loggingInFromMeShowsTheUserAndTheRowsOpenTheirScreens() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok").tap("wo");
        String s = flat(phone);
        assertTrue(s, s.contains("nickname AppCompatTextView \"未登录\" user_tips AppCompatTextView \"点击登录，享受更多服务\"")
                && s.contains("tv_fudou AppCompatTextView \"0\""));
        // Logged out, the 福豆 row opens nothing.
        assertTrue(flat(phone.tap("item_wode_fudou")).startsWith("== MainActivity"));

        phone.tap("user_part").tap("checkbox_sms").type("phone", PHONE).tap("sms");
        // The code is the one the server harness issued for this number, typed whole into the
        // first digit box.
        phone.type("et_num1", Phone.server().code(PHONE));
        // The balance is changed on the server record after login, so seeing "30" after leaving
        // and reopening "wo" shows the tab reads the user again from the server.
        Phone.server().user(PHONE).put("fuDou", "30");
        s = flat(phone.tap("home").tap("wo"));
        assertTrue(s, s.startsWith("== MainActivity") && s.contains("nickname AppCompatTextView \"用户8000\" user_tips AppCompatTextView \"账号已登录，欢迎使用\"")
                && s.contains("tv_fudou AppCompatTextView \"30\""));

        assertTrue(flat(phone.tap("item_wode_fudou")).startsWith("== ActRecharge"));
        assertTrue(flat(phone.back().tap("item_dashang")).startsWith("== ActDashang"));
        assertTrue(flat(phone.back().tap("item_suggestion")).startsWith("== ActSuggestion"));
        assertTrue(flat(phone.back().tap("item_setting")).startsWith("== ActSetting"));
    }

    @Test
    public void anExpiredSessionLogsTheUserOut() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok");
        LoggedIn.as(PHONE);
        // The saved session now carries a token the server no longer holds, so the next visit to
        // "wo" must log the user out.
        Phone.server().user(PHONE).put("token", "expired");
        phone.tap("wo");
        assertFalse(UserBiz.isUserLogin());
        assertTrue(flat(phone.tap("home").tap("wo")).contains("nickname AppCompatTextView \"未登录\""));
    }

    /**
     * Every run of whitespace, newlines between views included, becomes one space, so an id, a
     * view type and its text can be matched together.
     */
    private static String flat(Phone phone) {
        return phone.screen().replaceAll("\\s+", " ");
    }
}
