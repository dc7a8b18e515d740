/*
 * Tests joining a paid activity on its detail screen, paid in fudou from the user's balance on the
 * server. Each test logs in, sets the balance on the stub server's user record and opens
 * ActActivityDetail with a bean built by detail. The cases are a successful paid join, a balance
 * too small, and refusals from the server, including an expired session that logs the user out.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellarex.job.act.ActActivityDetail;
import com.wellarex.job.biz.UserBiz;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    private static final String PHONE = "13900139000";

    @Test
    public void joiningPaysTheFudouAndShowsTheOrderId() throws Exception {
        Phone phone = new Phone();
        LoggedIn.as(PHONE);
        // A balance of 30 against a fee of 20 leaves 10 after paying, which the server record must
        // show.
        Phone.server().user(PHONE).put("fuDou", "30");
        String s = flat(phone.start(ActActivityDetail.class, detail("1", "20")));
        assertTrue(s, s.contains("detail TextView \"名额有限\" submit Button \"需支付20福豆\""));

        s = flat(phone.tap("submit"));
        assertTrue(s, s.contains("need_pay TextView \"需支付：20福豆\" rest_fudou TextView \"当前余额：30福豆\""));
        // Confirming pays, and the order id from the server appears in a dialog.
        s = flat(phone.tap("confirm"));
        assertTrue(s, s.contains("\"支付成功，订单号：A1001\""));
        assertEquals("10", Phone.server().user(PHONE).getString("fuDou"));
        // Once the join is paid, the button text changes and tapping it only shows the order id
        // again.
        s = flat(phone.tap("确定").tap("submit"));
        assertTrue(s, s.contains("submit Button \"已支付，查看订单号\"") && s.contains("\"您的订单号:A1001\""));
    }

    @Test
    public void tooSmallABalanceOnlyOffersTheRecharge() throws Exception {
        Phone phone = new Phone();
        LoggedIn.as(PHONE);
        // 49 is one short of the fee of 50, so only the recharge is offered and the balance is
        // left untouched.
        Phone.server().user(PHONE).put("fuDou", "49");
        phone.start(ActActivityDetail.class, detail("2", "50")).tap("submit");
        assertTrue(flat(phone).contains("\"您的福豆余额不足，请先充值福豆\""));
        assertTrue(flat(phone.tap("确定")).startsWith("== ActRecharge"));
        assertTrue(flat(phone.back()).contains("submit Button \"需支付50福豆\""));
        assertEquals("49", Phone.server().user(PHONE).getString("fuDou"));
    }

    @Test
    public void theServersRefusalsShowTheirMessage() throws Exception {
        Phone phone = new Phone();
        LoggedIn.as(PHONE);
        Phone.server().user(PHONE).put("fuDou", "30");
        // State "0": the activity has ended on the server.
        phone.start(ActActivityDetail.class, detail("3", "10")).tap("submit").tap("confirm");
        // The refusal's message is shown in a toast, the button stays unpaid and the balance stays
        // at 30.
        assertEquals("活动已结束", phone.toast());
        assertTrue(flat(phone).contains("submit Button \"需支付10福豆\""));
        assertEquals("30", Phone.server().user(PHONE).getString("fuDou"));

        // State "-1": the session has expired; the next user check shows it and logs out.
        Phone.server().user(PHONE).put("token", "expired");
        // Reopening the detail runs the user check, which meets the stale token.
        phone.back().start(ActActivityDetail.class, detail("1", "20"));
        assertTrue(flat(phone).contains("\"登录已过期，请重新登录\""));
        assertFalse(UserBiz.isUserLogin());
    }

    /**
     * Builds the JSON the detail screen reads from its data extra. payState 0 and an empty orderId
     * give the unpaid button, and the cover and page URLs take the id, so id 3 gives
     * .../activity/3.html.
     */
    private static Intent detail(String id, String fudou) throws Exception {
        JSONObject bean = new JSONObject().put("id", id).put("coverUrl", "http://jobapp.example/srxweb/img/activity" + id + ".png")
                .put("title", "活动" + id).put("place", "深圳").put("url", "http://jobapp.example/srxweb/page/activity/" + id + ".html")
                .put("state", "0").put("detail", "名额有限").put("payState", "0").put("fudou", fudou).put("orderId", "");
        return new Intent().putExtra("data", bean.toString());
    }

    private static String flat(Phone phone) {
        return phone.screen().replaceAll("\\s+", " ");
    }
}
