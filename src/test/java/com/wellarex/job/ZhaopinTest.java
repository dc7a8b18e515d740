/*
 * Tests the job list, a job's detail and the apply form. phone(login) starts from the splash and
 * agrees, logs in through the SMS screens from "me" when asked, then starts ActZhaopin, so every
 * test begins on the job list. The expected texts are whole stretches of the screen dump, newlines
 * and indentation included, so they also fix the order of the views.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarex.job.act.ActSplashWelcome;
import com.wellarex.job.act.ActZhaopin;
import com.wellarex.job.act.ActZhaopinDetail;
import com.wellarex.job.act.ActZhaopinJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

/** Job openings, a job's detail, applying. */
@RunWith(RobolectricTestRunner.class)
public class ZhaopinTest {

    /** The app started and agreed to, then logged in through the SMS login screens when asked. */
    private static Phone phone(boolean login) throws Exception {
        Phone p = new Phone().start(ActSplashWelcome.class, new Intent()).tap("同意");
        if (login) {
            p.tap("wo").tap("user_part").type("phone", "13800002222").tap("checkbox_sms").tap("sms");
            String code = Phone.server().code("13800002222");
            // Each digit of the code goes into its own box, et_num1 to et_num4.
            for (int i = 0; i < 4; i++) {
                p.type("et_num" + (i + 1), code.substring(i, i + 1));
            }
        }
        return p.start(ActZhaopin.class, new Intent());
    }

    @Test
    public void theListShowsTheJobsUnderTheHeaderAndOpensOne() throws Exception {
        Phone p = phone(false);
        String s = p.screen();
        // The header text comes right before the first job's fields, so the first job sits under
        // the header, with all its fields in order.
        assertTrue(s, s.contains("\"热门职位\"\n    title TextView \"产品经理\"\n    range TextView \"12K - 17K/月\"\n"
                + "    companyName TextView \"深圳市环球数码科技有限公司\"\n    place TextView \"深圳-南山区\"\n"
                + "    desc TextView \"3-4年经验/本科\"\n    companyTags TextView \"外资（非欧美）\"\n    title TextView \"品牌文案\""));
        p.tap("品牌文案");
        assertTrue(p.top() instanceof ActZhaopinDetail);
        assertTrue(p.screen().contains("title TextView \"品牌文案\""));
    }

    @Test
    public void theDetailShowsTheJobAndAsksToLogInBeforeApplying() throws Exception {
        // This job is reached only after one pull-up, so it comes from the second page.
        Phone p = phone(false).pull("lvResult", false).tap("高级产品经理/产品总监");
        String s = p.screen();
        assertTrue(s, s.contains("menu_title TextView \"优学派智慧教育\"\n  title TextView \"高级产品经理/产品总监\"\n"
                + "  range TextView \"25K - 35K/月\"\n  jobExtra_1 TextView \"五险一金\"\n  jobExtra_2 TextView \"员工旅游\"\n"
                + "  jobExtra_3 TextView \"年终奖金\"\n  jobExtra_4 TextView \"绩效奖金\"\n  desc TextView \"深圳 / 本科 / 5-7年经验\"\n"
                + "  pubtime TextView \"更新时间:2019-12-27\"\n  pubUser TextView \"发布人:优学派智慧教育\""));
        assertTrue(s, s.contains("detail TextView \"任职资格：\\n1、有竞争意识") && !s.contains("定期体检")
                && s.contains("work_place TextView \"工作地点:福田区天安车公庙工业区天经大厦AB座八楼\""));
        p.tap("submit");
        // Applying while logged out opens a login prompt dialog; confirming only closes it and the
        // detail stays on top.
        assertTrue(p.screen(), p.screen().contains("-- dialog\n  - DialogTitle \"提示\"\n  - TextView \"请先登录\""));
        p.tap("确定");
        assertNull(p.dialog());
        assertTrue(p.top() instanceof ActZhaopinDetail);
    }

    @Test
    public void applyingWhenLoggedInEndsWithTheSubmittedDialog() throws Exception {
        Phone p = phone(true).tap("产品经理").tap("submit");
        assertTrue(p.top() instanceof ActZhaopinJoin);
        // With all four fields filled, submit shows the submitted dialog, and confirming it
        // returns to the detail.
        p.type("name", "张三").type("phone", "13800002222").type("born_date", "1995-06").type("edu", "本科").tap("submit");
        assertTrue(p.screen(), p.screen().contains("-- dialog\n  - DialogTitle \"提示\"\n  - TextView \"您的职位申请已经提交.\""));
        p.tap("确定");
        assertTrue(p.top() instanceof ActZhaopinDetail);
    }

    @Test
    public void eachEmptyFieldShowsItsOwnToastInOrder() throws Exception {
        // Fields are checked in the order name, phone, birth date, education, and each submit
        // shows the toast for the first empty one, so education filled first gives no message.
        Phone p = phone(true).tap("产品经理").tap("submit");
        p.type("edu", "本科").tap("submit");
        assertEquals("请填写姓名.", p.toast());
        p.type("name", "张三").tap("submit");
        assertEquals("请填写手机号", p.toast());
        p.type("phone", "13800002222").tap("submit");
        assertEquals("请填写出生年月.", p.toast());
        // An education of only spaces counts as empty, and no dialog opens.
        p.type("born_date", "1995-06").type("edu", "  ").tap("submit");
        assertEquals("请填写最高学历", p.toast());
        assertNull(p.dialog());
    }
}
