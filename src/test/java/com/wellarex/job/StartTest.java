package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarex.job.act.ActSplashWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingToThePrivacyDialogLeadsToTheMainScreenAndIsAskedOnce() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent());
        assertTrue(phone.screen().contains("btn_ok Button"));
        phone.tap("btn_ok");
        String main = phone.screen();
        assertTrue(main, main.startsWith("== MainActivity"));
        assertTrue(main, main.contains("home BottomNavigationItemView") && main.contains("wenda") && main.contains("wo BottomNavigationItemView"));

        phone.start(ActSplashWelcome.class, new Intent());
        assertNull(phone.dialog());
    }

    @Test
    public void decliningClosesTheApp() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_cancel");
        assertNull(phone.top());
    }
}
