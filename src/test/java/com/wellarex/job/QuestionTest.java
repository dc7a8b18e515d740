/*
 * Tests the question list shown by ActFragment with frag "FragQuestion", asking, paging,
 * answering, liking, and recovery after server faults. smsLogin types the number, ticks the SMS
 * option, reads the code the server harness issued and types one digit per box; loggedIn runs that
 * flow on a fresh phone; ask fills the ask screen, submits and dismisses the success dialog; list
 * reaches the inner ListView of the pull-to-refresh wrapper. Setup that is not being tested, such
 * as posting many questions, goes straight to the HTTP API with the stored uid and token.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarex.job.act.ActFabiao;
import com.wellarex.job.act.ActFragment;
import com.wellarex.job.act.ActPostAns;
import com.wellarex.job.act.ActQuestionDetail;
import com.wellarex.job.act.ActSetting;
import com.wellarex.job.act.ActSmsLogin1;
import com.wellarex.job.bean.QuestionBean;
import com.wellarex.job.bean.UrlBean;
import com.wellarex.job.component.lib.PullToRefreshListView;
import com.wellarex.job.web.HttpService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /** Logs in through the SMS login screens, from ActSmsLogin1 on top. */
    static void smsLogin(Phone phone, String number) throws Exception {
        phone.type("phone", number).tap("checkbox_sms").tap("sms");
        String code = Phone.server().code(number);
        // Boxes et_num1 to et_num4 each take one character, so the code needs at least four
        // characters: a shorter one makes substring throw, and characters past the fourth are
        // never typed.
        for (int i = 0; i < 4; i++) {
            phone.type("et_num" + (i + 1), code.substring(i, i + 1));
        }
    }

    static Phone loggedIn(String number) throws Exception {
        Phone phone = new Phone().start(ActSmsLogin1.class, new Intent());
        smsLogin(phone, number);
        return phone;
    }

    static ListView list(Phone phone) {
        // The pull-to-refresh view wraps the real list; getRefreshableView returns the ListView
        // whose count and items the paging checks read.
        return ((PullToRefreshListView) phone.top().findViewById(R.id.lvResult)).getRefreshableView();
    }

    static void ask(Phone phone, String title, String content) {
        // The final tap on "确定" closes the success dialog, so the caller ends back on the list.
        phone.tap("btnAdd").type("question_title", title).type("question_content", content).tap("submit").tap("确定");
    }

    @Test
    public void askingFromTheListNeedsLoginAndAFiveCharacterTitle() throws Exception {
        // Started with no one logged in, the add button must show the login prompt; confirming
        // opens the SMS login screen, and logging in returns to the list.
        Phone phone = new Phone().start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        phone.tap("btnAdd");
        assertTrue(phone.screen(), phone.screen().contains("请先登录"));
        phone.tap("确定");
        assertTrue(phone.top() instanceof ActSmsLogin1);
        smsLogin(phone, "13900001111");
        assertTrue(phone.top() instanceof ActFragment);

        // Seven characters with the spaces but only three without, so the rejection shows the
        // spaces are not counted, and the ask screen stays open.
        phone.tap("btnAdd").type("question_title", "  简历写  ").tap("submit");
        assertEquals("标题不能少于5个字", phone.toast());
        assertTrue(phone.top() instanceof ActFabiao);
        phone.type("question_title", "简历写多长合适？").type("question_content", "应届生，项目不多").tap("submit");
        assertTrue(phone.screen().contains("发表成功"));
        phone.tap("确定");
        ask(phone, "面试迟到了怎么办", "");

        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== ActFragment"));
        // Newest first: the question asked second sits above the first one in the dump.
        assertTrue(screen, screen.indexOf("面试迟到了怎么办") < screen.indexOf("简历写多长合适？"));
        assertTrue(screen, screen.contains("content_content AppCompatTextView \"应届生，项目不多\""));
        // Splitting on the id and subtracting one counts its occurrences; only the first question
        // had content, so exactly one content view is expected and the empty content adds none.
        assertEquals(1, screen.split("content_content").length - 1);
        assertTrue(screen, screen.contains("回复 0") && screen.contains("我来回答"));
    }

    @Test
    public void pullingUpLoadsThePageAfterTheLastQuestionAndPullingDownStartsOver() throws Exception {
        // The twelve questions are posted over the API with this user's uid and token, so the list
        // has more than one page of ten.
        Phone phone = loggedIn("13900002222");
        JSONObject user = Phone.server().user("13900002222");
        for (int i = 1; i <= 12; i++) {
            JSONObject q = new JSONObject().put("deviceType", "1").put("deviceId", "d").put("uid", user.getString("uid"))
                    .put("token", user.getString("token")).put("title", "问题第" + i + "个").put("content", "");
            HttpService.requestValid(UrlBean.getSetQuestion(), "POST", q);
        }
        phone.start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        assertEquals(10, list(phone).getCount());
        // Pull-ups stop as soon as the count leaves ten; eight is a cap, so a list that never
        // grows fails the next assertion instead of looping for ever.
        for (int i = 0; i < 8 && list(phone).getCount() == 10; i++) {
            phone.pull("lvResult", false);
        }
        ListView lv = list(phone);
        assertEquals(12, lv.getCount());
        // Position 0 holds question 12 and position 11 holds question 1, so the second page
        // continued after the last question of the first.
        for (int i = 0; i < 12; i++) {
            assertEquals("问题第" + (12 - i) + "个", ((QuestionBean) lv.getItemAtPosition(i)).getTitle());
        }
        // Past the last question a pull-up adds nothing, and the count stays at twelve.
        phone.pull("lvResult", false);
        assertEquals(12, list(phone).getCount());
        // Pulls down until the first row is visible, capped at eight; the final pull then restarts
        // from the first page, so the count is back to ten with question 12 on top.
        for (int i = 0; i < 8 && list(phone).getFirstVisiblePosition() > 0; i++) {
            phone.pull("lvResult", true);
        }
        phone.pull("lvResult", true);
        assertEquals(10, list(phone).getCount());
        assertEquals("问题第12个", ((QuestionBean) list(phone).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void anAnswerNeedsFiveCharactersAndShowsInTheReloadedAnswers() throws Exception {
        Phone phone = loggedIn("13900003333");
        phone.start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        ask(phone, "面试迟到了怎么办", "");
        // Tapping the title opens the question detail, and its reply button opens the answer
        // screen.
        phone.tap("面试迟到了怎么办").tap("reply");
        assertTrue(phone.top() instanceof ActPostAns);
        // Four characters inside the spaces, so the trimmed text is one short of the five needed.
        phone.type("question_content", " 提前联系 ").tap("submit");
        assertEquals("回答内容不能少于5个字", phone.toast());
        phone.type("question_content", "提前联系HR说明情况").tap("submit").tap("确定");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== ActQuestionDetail"));
        // The answer shows under the default name, "用户" plus the last four digits of the number:
        // 13900003333 gives "用户3333".
        assertTrue(screen, screen.contains("ans_content TextView \"提前联系HR说明情况\"") && screen.contains("用户3333"));

        // Answering from the list row's "我来回答" adds a second answer, and the row's reply count
        // reads 2.
        phone.back().tap("我来回答").type("question_content", "带上作品集去面试").tap("submit").tap("确定");
        assertTrue(phone.screen(), phone.screen().contains("回复 2"));
    }

    @Test
    public void anAnswerIsLikedOncePerUserAndNeedsLogin() throws Exception {
        Phone phone = loggedIn("13900004444");
        phone.start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        ask(phone, "面试迟到了怎么办", "");
        phone.tap("我来回答").type("question_content", "提前联系HR说明情况").tap("submit").tap("确定");
        phone.tap("面试迟到了怎么办").tap("item_good_count");
        TextView good = phone.top().findViewById(R.id.tv_item_good_count);
        // A like raises the count to 1 and turns the count text to the highlight colour.
        assertEquals("1", good.getText().toString());
        assertEquals(phone.app().getColor(R.color.hightlight), good.getCurrentTextColor());
        // After a pause of 1200, a second tap by the same user leaves the count at 1.
        phone.waitFor(1200).tap("item_good_count");
        assertEquals("1", ((TextView) phone.top().findViewById(R.id.tv_item_good_count)).getText().toString());

        // Logging out in settings and going back leaves the detail on top; a like now asks for
        // login, and dismissing that keeps the detail screen open.
        phone.start(ActSetting.class, new Intent()).tap("item_logout").back();
        phone.tap("item_good_count");
        assertTrue(phone.screen(), phone.screen().contains("请先登录"));
        phone.tap("确定");
        assertTrue(phone.top() instanceof ActQuestionDetail);

        // A second user logs in, and the pull reloads the answers: the count text is back to the
        // normal colour for this user, and their like makes it 2.
        phone.start(ActSmsLogin1.class, new Intent());
        smsLogin(phone, "13900005555");
        phone.pull("lvResult", true);
        good = phone.top().findViewById(R.id.tv_item_good_count);
        assertEquals(phone.app().getColor(R.color.main_text_color_3), good.getCurrentTextColor());
        phone.waitFor(1200).tap("item_good_count");
        assertEquals("2", ((TextView) phone.top().findViewById(R.id.tv_item_good_count)).getText().toString());
    }

    @Test
    public void aFailedListLoadHidesTheProgressAndSaysWhyAndALaterPullLoads() throws Exception {
        Phone phone = new Phone();
        // Each fault call sets the status and body the server gives for the question-list path;
        // the progress dialog must be gone after every failure.
        Phone.server().fault("/u/list/question", 500, "");
        phone.start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        assertEquals("网络请求失败，请稍后重试", phone.toast());
        assertNull(phone.dialog());
        Phone.server().fault("/u/list/question", 200, "{\"state\":\"0\",\"rspMsg\":\"问题列表暂不可用\"}");
        // A 200 reply whose state is "0" or "2" shows its rspMsg as the toast.
        assertEquals("问题列表暂不可用", phone.pull("lvResult", true).toast());
        Phone.server().fault("/u/list/question", 200, "{\"state\":\"2\",\"rspMsg\":\"请稍后再试\"}");
        assertEquals("请稍后再试", phone.pull("lvResult", true).toast());
        Phone.server().fault("/u/list/question", 0, "");
        // Status 0 with an empty body ends in the same generic toast as a 500.
        assertEquals("网络请求失败，请稍后重试", phone.pull("lvResult", true).toast());
        assertNull(phone.dialog());

        // Logs in over HTTP and posts one question through the API; the next pull loads it at the
        // top with no dialog left open.
        LoggedIn.as("13900006666");
        JSONObject user = Phone.server().user("13900006666");
        HttpService.requestValid(UrlBean.getSetQuestion(), "POST", new JSONObject().put("deviceType", "1").put("deviceId", "d")
                .put("uid", user.getString("uid")).put("token", user.getString("token")).put("title", "面试迟到了怎么办").put("content", ""));
        phone.pull("lvResult", true);
        assertEquals("面试迟到了怎么办", ((QuestionBean) list(phone).getItemAtPosition(0)).getTitle());
        assertNull(phone.dialog());
    }

    /**
     * The generic failure toast as it reads in a screen dump, so a plain contains finds it.
     */
    private static final String FAILED = "-- toast: 网络请求失败，请稍后重试";

    @Test
    public void askingAgainWorksAfterTheServerFailsTheQuestion() throws Exception {
        Phone phone = loggedIn("13900007777").start(ActFabiao.class, new Intent());
        phone.type("question_title", "面试迟到了怎么办").screen();
        Phone.server().fault("/u/set/question", 500, "");
        assertTrue(phone.tap("submit").screen().contains(FAILED));
        // State "-1" shows its message in a dialog, quoted in the dump, which has to be closed
        // with "确定" before the next submit.
        Phone.server().fault("/u/set/question", 200, "{\"state\":\"-1\",\"rspMsg\":\"登录已过期\"}");
        assertTrue(phone.tap("submit").screen().contains("\"登录已过期\""));
        Phone.server().fault("/u/set/question", 0, "");
        assertTrue(phone.tap("确定").tap("submit").screen().contains(FAILED));
        assertNull(phone.dialog());
        // After three failed submits the same screen still posts the question and shows the
        // success dialog.
        assertTrue(phone.tap("submit").screen().contains("发表成功"));
    }

    @Test
    public void answeringAgainWorksAfterTheServerFailsTheAnswer() throws Exception {
        Phone phone = loggedIn("13900008888").start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        ask(phone, "面试迟到了怎么办", "");
        phone.tap("我来回答").type("question_content", "提前联系HR说明情况").screen();
        Phone.server().fault("/u/set/ans", 500, "");
        assertTrue(phone.tap("submit").screen().contains(FAILED));
        Phone.server().fault("/u/set/ans", 200, "{\"state\":\"-1\",\"rspMsg\":\"登录已过期\"}");
        assertTrue(phone.tap("submit").screen().contains("\"登录已过期\""));
        Phone.server().fault("/u/set/ans", 0, "");
        assertTrue(phone.tap("确定").tap("submit").screen().contains(FAILED));
        assertNull(phone.dialog());
        assertTrue(phone.tap("submit").screen().contains("发表成功"));
    }

    @Test
    public void aFailedAnswerListSaysSoAndTheNextPullLoadsIt() throws Exception {
        Phone phone = loggedIn("13900009999").start(ActFragment.class, new Intent().putExtra("frag", "FragQuestion"));
        ask(phone, "面试迟到了怎么办", "");
        phone.tap("面试迟到了怎么办").screen();
        Phone.server().fault("/u/list/questionans", 500, "");
        // On the detail screen a pull-down reloads the answers, so a failed load can be retried
        // the same way.
        assertTrue(phone.pull("lvResult", true).screen().contains(FAILED));
        assertNull(phone.dialog());
        Phone.server().fault("/u/list/questionans", 200, "{\"state\":\"0\",\"rspMsg\":\"问题已关闭\"}");
        assertTrue(phone.pull("lvResult", true).screen().contains("\"问题已关闭\""));
        Phone.server().fault("/u/list/questionans", 200, "{\"state\":\"-1\",\"rspMsg\":\"登录已过期\"}");
        // The messages for state "0" and state "-1" both show in a dialog that is closed with "确定"
        // before the next pull.
        assertTrue(phone.tap("确定").pull("lvResult", true).screen().contains("\"登录已过期\""));
        Phone.server().fault("/u/list/questionans", 0, "");
        assertTrue(phone.tap("确定").pull("lvResult", true).screen().contains(FAILED));
        assertNull(phone.dialog());
        // After all the failed loads, replying still posts and the new answer appears in the list.
        phone.tap("reply").type("question_content", "提前联系HR说明情况").tap("submit").tap("确定");
        assertTrue(phone.screen(), phone.screen().contains("ans_content TextView \"提前联系HR说明情况\""));
    }
}
