/*
 * Checks the version row on "me": with the server's version code unchanged a toast says there is
 * no update, and with version code "2" the update dialog shows the server's description;
 * confirming it with no download address looks for an app store, and none is installed here.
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
public class UpdateTest {

    @Test
    public void aNewerVersionCodeOffersTheUpdateAndTheSameOneSaysNoUpdate() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok").tap("wo").tap("item_version");
        assertEquals("当前已是最新版本", phone.toast());
        assertNull(phone.dialog());

        // Only the server's version setting changes, and tapping the row again reads it anew.
        Phone.server().setting("version").put("versionCode", "2").put("desc", "修复问题\\n提升速度");
        String s = phone.tap("item_version").screen();
        assertTrue(s, s.contains("\"发现新版本\"") && s.contains("\"修复问题\\n提升速度\"") && s.contains("\"立即更新\""));
        // No download url: the store page, and here no store app.
        phone.tap("立即更新");
        assertEquals("未找到应用市场", phone.toast());
    }
}
