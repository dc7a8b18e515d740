/*
 * Opens feedback from the me tab and checks two cases: an empty submission only raises a toast
 * with no dialog, while typed text is submitted, confirmed in a dialog, and then the app returns
 * to the main screen.
 */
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
public class FeedbackTest {

    @Test
    public void emptyFeedbackIsRefusedAndTextIsSubmitted() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok").tap("wo").tap("item_suggestion");
        phone.tap("submit");
        assertEquals("请输入您的意见或建议", phone.toast());
        assertNull(phone.dialog());

        String s = phone.type("et_suggestion", "希望多一些面试活动").tap("submit").screen();
        assertTrue(s, s.contains("\"您的反馈已经提交..\""));
        assertTrue(phone.tap("确定").screen().startsWith("== MainActivity"));
    }
}
