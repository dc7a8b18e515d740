/*
 * Tests the first launch: the consent dialog on the splash screen, declining it, and the two ad
 * types set on the server. The started helper drains Robolectric's queue of activity intents
 * started from the app, so each check sees only the screens started since the previous one.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellarex.job.act.ActSplashWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

        // Starting the splash again shows no dialog, so the consent was stored.
        phone.start(ActSplashWelcome.class, new Intent());
        assertNull(phone.dialog());
    }

    @Test
    public void decliningClosesTheApp() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_cancel");
        // Declining closes the splash and leaves no activity on top.
        assertNull(phone.top());
    }

    @Test
    public void adTypesTwoAndFourGoThroughTheirAdScreenToTheMainScreen() throws Exception {
        Phone phone = new Phone();
        Phone.server().setting("ad").put("type", "2");
        phone.start(ActSplashWelcome.class, new Intent()).tap("btn_ok");
        assertTrue(phone.screen().startsWith("== MainActivity"));
        // Type 2 starts MainActivity and then ActShowBrand; type 4 starts ActShowBrandCSJ before
        // MainActivity.
        assertEquals(Arrays.asList("MainActivity", "ActShowBrand"), started(phone));

        // A second start of the app: the consent is stored, no dialog.
        phone = new Phone();
        Phone.server().setting("ad").put("type", "4");
        phone.start(ActSplashWelcome.class, new Intent());
        assertTrue(phone.screen().startsWith("== MainActivity"));
        assertEquals(Arrays.asList("ActShowBrandCSJ", "MainActivity"), started(phone));
    }

    /** The screens the app started since the last call, in the order started. */
    private static List<String> started(Phone phone) {
        List<String> names = new ArrayList<>();
        Intent it;
        // getNextStartedActivity hands intents out newest first, so each name goes in at the front
        // to keep the order they were started.
        while ((it = shadowOf(phone.app()).getNextStartedActivity()) != null) {
            // Keeps the simple class name after the last dot: com.wellarex.job.act.MainActivity
            // gives MainActivity.
            String cls = it.getComponent().getClassName();
            names.add(0, cls.substring(cls.lastIndexOf('.') + 1));
        }
        return names;
    }
}
