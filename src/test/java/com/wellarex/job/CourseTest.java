/*
 * Covers the course catalog, the learning history, a course's detail with comments and likes, and
 * the local lesson pages, all through the Phone stub. ActFragment hosts the fragment named in the
 * frag extra, and course pages load from the app's assets under pages/<type>/<id>/index.html,
 * matched by the WEB prefix. CourseBiz is read directly to check the state the screens leave
 * behind, such as reply counts and learning flags. The comment tests log in with QuestionTest's
 * SMS helper, and the lesson test reuses HomeTest's request and viewer helpers.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellarex.job.act.ActCourseDetail;
import com.wellarex.job.act.ActFragment;
import com.wellarex.job.act.ActSetting;
import com.wellarex.job.act.ActSmsLogin1;
import com.wellarex.job.act.ActWebView;
import com.wellarex.job.bean.CourseBean;
import com.wellarex.job.biz.CourseBiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * The start of a WebView's dump line for a page under the app's assets.
     */
    private static final String WEB = "web WebView \"page file:///android_asset/pages/";

    /**
     * ActFragment picks the fragment by this name.
     */
    private static Intent frag(String name) {
        return new Intent().putExtra("frag", name);
    }

    @Test
    public void eachCatalogTabListsItsCoursesAndACourseButtonOpensItsPage() throws Exception {
        Phone phone = new Phone().start(ActFragment.class, frag("FragJingpin"));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("产品经理面试题：井盖为什么是圆的") && screen.contains("限时免费"));

        phone.tap("tab_3");
        screen = phone.screen();
        // Switching tabs replaces the list rather than adding to it.
        assertTrue(screen, screen.contains("3个案例读懂：全链路用户路径分析") && !screen.contains("井盖"));
        TextView tab = phone.top().findViewById(R.id.tab_3_tv);
        // The chosen tab's label takes the main text color.
        assertEquals(phone.app().getColor(R.color.main_text_color_0), tab.getCurrentTextColor());
        phone.tap("btn");
        // The page path carries the course's type and id: the first course on tab_3 opens 4/21.
        assertTrue(phone.screen(), phone.screen().contains(WEB + "4/21/index.html"));

        phone.back().tap("tab_4").tap("btn");
        assertTrue(phone.screen(), phone.screen().contains(WEB + "5/31/index.html"));
        phone.back().tap("tab_2").tap("btn");
        assertTrue(phone.screen(), phone.screen().contains(WEB + "3/10/index.html"));
    }

    @Test
    public void myLearningListsTheStartedCoursesNewestFirst() throws Exception {
        Phone phone = new Phone().start(ActFragment.class, frag("FragMylearn"));
        // No course has been started yet, so the empty view shows.
        assertTrue(phone.screen(), phone.screen().contains("empty_view"));

        // Opening a course's page marks it as started: first the course on tab_4, then the one on
        // tab_3.
        phone.start(ActFragment.class, frag("FragJingpin")).tap("tab_4").tap("btn").back();
        phone.tap("tab_3").tap("btn").back();
        phone.start(ActFragment.class, frag("FragMylearn"));
        String screen = phone.screen();
        assertFalse(screen, screen.contains("empty_view") || screen.contains("限时免费"));
        // The course opened last is listed first, and the first tab's course, never opened, is
        // absent.
        assertTrue(screen, screen.indexOf("3个案例读懂") < screen.indexOf("掌握这9个关键点") && screen.contains("继续学习"));
        phone.tap("btn");
        assertTrue(phone.screen(), phone.screen().contains(WEB + "4/21/index.html"));
    }

    @Test
    public void courseDetailTakesCommentsAndLikesAndKeepsTheServersReplyCount() throws Exception {
        Phone phone = new Phone().start(ActSmsLogin1.class, new Intent());
        QuestionTest.smsLogin(phone, "13900006666");
        // A copy of the second type-2 course with a reply count of 7. The screen must not show
        // that count, since the count it shows comes from the server.
        CourseBean course = new CourseBean(CourseBiz.getInstance().getNewType2().get(1).toJsonString());
        course.setReplyCount(7);
        phone.start(ActCourseDetail.class, new Intent().putExtra("data", course.toJsonString()));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("title TextView \"一套增长的万能公式，现学现用\"") && screen.contains("共0个"));

        phone.tap("reply").type("question_content", "好文章").tap("submit");
        // 好文章 has three characters, fewer than the five required.
        assertEquals("回答内容不能少于5个字", phone.toast());
        phone.type("question_content", "拆解目标的方法很实用").tap("submit").tap("确定");
        screen = phone.screen();
        assertTrue(screen, screen.startsWith("== ActCourseDetail") && screen.contains("拆解目标的方法很实用"));
        // Posting updates both the count on screen and the course held by CourseBiz.
        assertTrue(screen, screen.contains("replyCount TextView \"1\"") && screen.contains("共1个"));
        assertEquals(1, CourseBiz.getInstance().getNewType2().get(1).getReplyCount());

        phone.tap("item_good_count");
        TextView good = phone.top().findViewById(R.id.tv_item_good_count);
        assertEquals("1", good.getText().toString());
        // A like sets the count to 1 and turns it to the highlight color.
        assertEquals(phone.app().getColor(R.color.hightlight), good.getCurrentTextColor());

        phone.tap("title");
        // Tapping the title opens the lesson page 4/22 and marks the course as learning.
        assertTrue(phone.screen(), phone.screen().contains(WEB + "4/22/index.html"));
        assertTrue(CourseBiz.getInstance().getNewType2().get(1).isLearning());
    }

    @Test
    public void courseDetailSaysWhenItsCommentsFailToLoad() throws Exception {
        Phone phone = new Phone();
        String course = CourseBiz.getInstance().getNewType2().get(1).toJsonString();
        // A 500 reply shows the network toast with no dialog. A reply with state 0 shows its
        // rspMsg in a dialog, and so does one with state -1.
        Phone.server().fault("/u/list/questionans", 500, "");
        phone.start(ActCourseDetail.class, new Intent().putExtra("data", course));
        assertTrue(phone.screen().contains("-- toast: 网络请求失败，请稍后重试"));
        assertNull(phone.dialog());
        Phone.server().fault("/u/list/questionans", 200, "{\"state\":\"0\",\"rspMsg\":\"评论暂不可看\"}");
        assertTrue(phone.back().start(ActCourseDetail.class, new Intent().putExtra("data", course)).screen().contains("\"评论暂不可看\""));
        Phone.server().fault("/u/list/questionans", 200, "{\"state\":\"-1\",\"rspMsg\":\"登录已过期\"}");
        // 确定 closes the previous dialog before the screen is reopened.
        phone.tap("确定").back().start(ActCourseDetail.class, new Intent().putExtra("data", course));
        assertTrue(phone.screen(), phone.screen().contains("\"登录已过期\""));
    }

    @Test
    public void aLessonPageLoadsItsOwnFilesAndStaysWhereTheUserWentAfterLeaving() throws Exception {
        Phone phone = new Phone().start(ActWebView.class, new Intent().putExtra("type", "4").putExtra("id", "21"));
        WebView web = phone.top().findViewById(R.id.web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Another app now claims file links, so starting one would have a target.
        HomeTest.installViewer(phone, "file");
        // The lesson's own asset is left to the WebView: null means no substitute response, and no
        // activity is started for it.
        assertNull(client.shouldInterceptRequest(web, HomeTest.request("file:///android_asset/pages/4/21/index.html", false)));
        assertNull(shadowOf(phone.top()).getNextStartedActivity());

        client.shouldOverrideUrlLoading(web, "http://jobapp.example/srxweb/page/agreement.html");
        phone.start(ActSetting.class, new Intent()).back();
        // The page reached by the link stays after leaving and returning.
        assertEquals("http://jobapp.example/srxweb/page/agreement.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(phone.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=10001"));
    }
}
