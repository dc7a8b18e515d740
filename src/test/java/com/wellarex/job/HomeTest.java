/*
 * Checks the recommendations on the home tab and the article pages they open, through the Phone
 * stub and Robolectric shadows. The list shows each item's title, description, view count and
 * downloaded cover, and opening an item raises its count once the user is back. Each kind of
 * failed load shows a message, and the next load recovers. The page test feeds WebResourceRequest
 * objects built by request, with another app registered by installViewer, to check which links may
 * start that app; CourseTest reuses both helpers.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellarex.job.act.ActSplashWelcome;
import com.wellarex.job.act.ActTuijianWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void recommendationsShowWithCoversAndOpenTheirPageCountingTheView() throws Exception {
        Phone phone = new Phone().start(ActSplashWelcome.class, new Intent()).tap("btn_ok");
        String s = flat(phone);
        // The view counts before any item is opened: 12, 8 and 0.
        assertTrue(s, s.contains("\"简历这样写，面试机会翻倍\" desc AppCompatTextView \"从格式、措辞到项目经历，一份好简历的几个要点。\" viewCount AppCompatTextView \"12\"")
                && s.contains("\"面试常见问题与回答思路\" desc AppCompatTextView \"自我介绍、离职原因、期望薪资，这些问题怎么答。\" viewCount AppCompatTextView \"8\"")
                && s.contains("\"应届生求职时间表\" desc AppCompatTextView \"秋招、春招各阶段该做什么准备。\" viewCount AppCompatTextView \"0\""));
        ListView lv = phone.top().findViewById(R.id.lv);
        // Only the first three rows are checked, one per item.
        for (int i = 0; i < 3; i++) {
            ImageView img = lv.getChildAt(i).findViewById(R.id.img);
            // The downloaded cover replaced the no_image placeholder.
            assertEquals(-1, shadowOf(img.getDrawable()).getCreatedFromResId());
        }

        s = flat(phone.tap("面试常见问题与回答思路"));
        assertTrue(s, s.startsWith("== ActTuijianWebView") && s.contains("menu_title TextView \"面试常见问题与回答思路\"")
                && s.contains("page http://jobapp.example/srxweb/page/tuijian/2.html"));
        s = flat(phone.back().tap("应届生求职时间表"));
        assertTrue(s, s.contains("menu_title TextView \"应届生求职时间表\"") && s.contains("page http://jobapp.example/srxweb/page/tuijian/3.html"));

        s = flat(phone.back());
        // Each opened article was counted once, so 8 becomes 9 and 0 becomes 1.
        assertTrue(s, s.contains("\"面试常见问题与回答思路\" desc AppCompatTextView \"自我介绍、离职原因、期望薪资，这些问题怎么答。\" viewCount AppCompatTextView \"9\"")
                && s.contains("\"应届生求职时间表\" desc AppCompatTextView \"秋招、春招各阶段该做什么准备。\" viewCount AppCompatTextView \"1\""));
    }

    @Test
    public void aFailedRecommendationLoadSaysWhyAndTheNextOneShowsTheList() throws Exception {
        Phone phone = new Phone();
        // A 500 reply on the first load gives the network toast.
        Phone.server().fault("/u/get/tuijian", 500, "");
        assertEquals("网络请求失败，请稍后重试", phone.start(ActSplashWelcome.class, new Intent()).tap("btn_ok").toast());
        // A reply with state 0 shows the server's rspMsg as a toast; going to the second tab and
        // back reloads the list.
        Phone.server().fault("/u/get/tuijian", 200, "{\"state\":\"0\",\"rspMsg\":\"推荐暂不可用\"}");
        assertEquals("推荐暂不可用", phone.tap("wenda").tap("home").toast());
        // A reply with state -1 and an empty rspMsg gives the network toast.
        Phone.server().fault("/u/get/tuijian", 200, "{\"state\":\"-1\",\"rspMsg\":\"\"}");
        assertEquals("网络请求失败，请稍后重试", phone.tap("wenda").tap("home").toast());
        // With no fault set, the next reload lists the items again.
        assertTrue(flat(phone.tap("wenda").tap("home")).contains("\"简历这样写，面试机会翻倍\""));
    }

    @Test
    public void anArticlesResourcesStartNoOtherAppAndAChatLinkWithoutItsAppCrashesNothing() throws Exception {
        Phone phone = new Phone().start(ActTuijianWebView.class, new Intent().putExtra("data",
                "{\"id\":\"2\",\"title\":\"面试常见问题与回答思路\",\"url\":\"http://jobapp.example/srxweb/page/tuijian/2.html\"}"));
        WebView web = phone.top().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        installViewer(phone, "weixin");
        // A resource request made without a tap starts no app, even though a viewer for the scheme
        // exists.
        assertNull(client.shouldInterceptRequest(web, request("weixin://dl/chat", false)));
        assertNull(shadowOf(phone.top()).getNextStartedActivity());
        // A tapped main-frame request hands the link to the viewer.
        client.shouldInterceptRequest(web, request("weixin://dl/chat", true));
        assertEquals("weixin://dl/chat", shadowOf(phone.top()).getNextStartedActivity().getDataString());

        shadowOf(phone.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=10001"));
        assertTrue(phone.screen().startsWith("== ActTuijianWebView"));
    }

    /** A request of the page: for its main frame after the user's tap, else for one of its resources. */
    static WebResourceRequest request(String url, boolean tapped) {
        // The tapped flag drives both isForMainFrame and hasGesture. The request is never a
        // redirect, is always a GET and has no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return tapped;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return tapped;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /** Another app on the phone that opens links with that scheme. */
    static void installViewer(Phone phone, String scheme) {
        // Registered with the shadow package manager, so ACTION_VIEW intents with the scheme
        // resolve to it. CATEGORY_DEFAULT is needed for an implicit start to match.
        ComponentName viewer = new ComponentName("other.viewer", "other.viewer.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(phone.app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(phone.app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static String flat(Phone phone) {
        // Collapses every run of whitespace to one space, so multi-line dumps compare as single
        // lines.
        return phone.screen().replaceAll("\\s+", " ");
    }
}
