/*
 * Tests recharging coins, tipping and the pay screen both of them open. loggedIn reaches "me"
 * through the SMS screens and tipPay reaches the pay screen for a preset tip; weChatAnswers calls
 * onResp on the pay entry on top and returns the result Intent that entry set; billAid reads the
 * bill id from the screen's intent so the server's bill record can be checked or changed.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.wellarex.job.act.ActPay;
import com.wellarex.job.act.ActRecharge;
import com.wellarex.job.act.ActSplashWelcome;
import com.wellarex.job.act.MainActivity;
import com.wellarex.job.bean.BillRequestBean;
import com.wellarex.job.component.pay.PayEntryActivity;
import com.wellarex.job.component.pay.PaySDK;
import com.wellarex.job.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

/** Recharge, tip and payment. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTipPayTest {

    private static final String PHONE = "13800001111";

    /** The app started, agreed to, on "me", logged in through the SMS login screens. */
    private static Phone loggedIn() throws Exception {
        Phone p = new Phone().start(ActSplashWelcome.class, new Intent()).tap("同意").tap("wo").tap("user_part");
        p.type("phone", PHONE).tap("checkbox_sms").tap("sms");
        String code = Phone.server().code(PHONE);
        for (int i = 0; i < 4; i++) {
            p.type("et_num" + (i + 1), code.substring(i, i + 1));
        }
        return p;
    }

    /** A tip of that amount from "me", on the pay screen. */
    private static Phone tipPay(String amount) throws Exception {
        // The amount picks the preset button btn_sure_ plus the amount, so only amounts that have
        // such a button can be used, such as "66", "18" or "2".
        return new Phone().start(ActSplashWelcome.class, new Intent()).tap("同意").tap("wo").tap("item_dashang")
                .tap("btn_sure_" + amount);
    }

    /** Test only: WeChat hands the open pay entry a pay response with that code; gives the entry's result. */
    private static Intent weChatAnswers(Phone p, int errCode) {
        PayEntryActivity entry = (PayEntryActivity) p.top();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // The result is read from the entry's shadow before settle, and that result is what
        // callers check; settle comes after so the caller sees the screens that follow it.
        Intent result = shadowOf(entry).getResultIntent();
        p.settle();
        return result;
    }

    private static String billAid(Phone p) {
        // The bill travels as the "billrequestbean" extra of the pay screen, and its aid keys the
        // bill record on the server.
        return ((BillRequestBean) p.top().getIntent().getSerializableExtra("billrequestbean")).aid;
    }

    @Test
    public void rechargeBuysAPriceRowAndClosesWithTheSuccessDialogOncePaid() throws Exception {
        Phone p = loggedIn().tap("item_wode_fudou");
        String s = p.screen();
        assertTrue(s, s.contains("title TextView \"60福豆\"") && s.contains("tv_subtitle TextView \"常用\"")
                && s.contains("title TextView \"980福豆\"") && s.contains("edit EditText"));
        // Picks the second buy button: 30 yuan for 300 coins, ten coins a yuan.
        s = p.tap("购买#2").screen();
        assertTrue(s, s.startsWith("== ActPay") && s.contains("needamout TextView \"30元\"") && s.contains("desc TextView \"充值300福豆\""));
        p.tap("btn_sure");
        // ERR_OK brings back the recharge screen with its success dialog, and confirming that goes
        // to MainActivity.
        weChatAnswers(p, BaseResp.ErrCode.ERR_OK);
        s = p.screen();
        assertTrue(s, s.startsWith("== ActRecharge") && s.contains("\"充值成功\""));
        p.tap("确定");
        assertTrue(p.top() instanceof MainActivity);
    }

    @Test
    public void rechargeRefusesAnEmptyOrZeroAmountCapsItAt999AndWantsTheAgreementTicked() throws Exception {
        Phone p = loggedIn().tap("item_wode_fudou");
        // The fourth buy button belongs to the row with the edit box, so an empty box is refused
        // with a toast.
        p.tap("购买#4");
        assertEquals("请输入充值数量", p.toast());
        // 1500 is over the limit, so the box is set to 999 and the price follows at 999 yuan,
        // since the box holds yuan.
        String s = p.type("edit", "1500").screen();
        assertEquals("单次充值不能超过999", p.toast());
        assertTrue(s, s.contains("edit EditText \"999\"") && s.contains("priceDesc TextView \"999元\""));
        // With the agreement unticked even a preset row is refused, and the recharge screen stays.
        p.type("edit", "0").tap("protocol_tick_part").tap("购买#1");
        assertEquals("请先阅读并同意《充值协议》", p.toast());
        assertTrue(p.top() instanceof ActRecharge);
        // Ticked again, a zero amount is refused like an empty one.
        p.tap("protocol_tick_part").tap("购买#4");
        assertEquals("请输入充值数量", p.toast());
        s = p.type("edit", "12").tap("购买#4").screen();
        // 12 yuan buys 120 coins, the same ten to one as 30 yuan for 300.
        assertTrue(s, s.startsWith("== ActPay") && s.contains("needamout TextView \"12元\"") && s.contains("desc TextView \"充值120福豆\""));
    }

    @Test
    public void aTipOpensThePayScreenAndThanksOncePaid() throws Exception {
        Phone p = tipPay("66");
        String s = p.screen();
        // The amount shows up in the price, the description and the pay button label.
        assertTrue(s, s.contains("needamout TextView \"66元\"") && s.contains("desc TextView \"打赏66元\"")
                && s.contains("btn_sure Button \"确定支付66元\""));
        p.tap("btn_sure");
        weChatAnswers(p, BaseResp.ErrCode.ERR_OK);
        s = p.screen();
        assertTrue(s, s.startsWith("== ActDashang") && s.contains("\"打赏成功，感谢您的支持！\""));
        p.tap("确定");
        assertTrue(p.top() instanceof MainActivity);
    }

    @Test
    public void payingWithoutWeChatEndsUnpaid() throws Exception {
        Phone p = tipPay("18");
        String aid = billAid(p);
        p.tap("btn_sure");
        // WeChat's SDK finds no WeChat app: the pay entry waits for an answer that never comes.
        assertTrue(p.top() instanceof WXPayEntryActivity);
        assertNull(p.dialog());
        p.back();
        assertTrue(p.top() instanceof ActPay);
        // Backing out leaves the server's bill at state "0", unpaid.
        assertEquals("0", Phone.server().bill(aid).getString("state"));
    }

    @Test
    public void onlyASuccessfulPayResultClosesThePayScreen() throws Exception {
        Phone p = tipPay("2").tap("btn_sure");
        PayEntryActivity entry = (PayEntryActivity) p.top();
        // An auth response is not a pay response, and the entry goes on running.
        entry.onResp(new SendAuth.Resp());
        assertFalse(entry.isFinishing());
        // Each code is checked against the result text at the same index.
        int[] codes = {BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED,
                BaseResp.ErrCode.ERR_UNSUPPORT};
        String[] results = {"fail 支付失败，请稍后重试", "cancel 用户取消支付", "unknown 支付结果未知，请稍后查询",
                "unknown 支付结果未知，请稍后查询"};
        for (int i = 0; i < codes.length; i++) {
            // After the first round the pay screen is back on top, so pay is tapped again to open
            // a new entry.
            if (i > 0) {
                        p.tap("btn_sure");
            }
            Intent result = weChatAnswers(p, codes[i]);
            // Every code besides ERR_OK returns its pay_result and error_msg, with ERR_SENT_FAILED
            // and ERR_UNSUPPORT both giving "unknown", and the pay screen stays each time.
            assertEquals(results[i], result.getStringExtra("pay_result") + " " + result.getStringExtra("error_msg"));
            assertTrue(p.top() instanceof ActPay);
        }
        // Alipay's stand-in answers failed (4000): the entry returns and the pay screen stays.
        PaySDK.startAlipay(p.top(), "order");
        p.settle();
        assertTrue(p.top() instanceof ActPay);
        assertFalse(p.top().isFinishing());
    }

    @Test
    public void thePayRequestShowsTheServersMessageOrTheInvalidRequestToast() throws Exception {
        Phone p = loggedIn().tap("item_wode_fudou").tap("购买#1");
        Activity pay = p.top();
        // Test only: the server holds the bill as paid already, and answers state "0" with its message.
        Phone.server().bill(billAid(p)).put("state", "1");
        p.tap("btn_sure");
        // Marking the bill paid on the server makes the pay request fail, and the server's message
        // is shown as the toast.
        assertEquals("订单已支付", p.toast());
        // The session ran out on the server: state "-1".
        Phone.server().user(PHONE).put("token", "expired");
        p.tap("btn_sure");
        // State "-1" gives the generic failure toast, not a login dialog, and the same pay screen
        // stays on top.
        assertEquals("网络请求失败，请稍后重试", p.toast());
        assertEquals(pay, p.top());
    }

    @Test
    public void aDroppedOrMalformedPayReplyShowsTheInvalidRequestToast() throws Exception {
        Phone p = tipPay("18");
        // Status 0 with an empty body gives the generic failure toast and leaves no progress
        // dialog.
        Phone.server().fault("/u/get/paycharge", 0, "");
        p.tap("btn_sure");
        assertEquals("网络请求失败，请稍后重试", p.toast());
        assertNull(p.dialog());
        // A 200 reply whose ret is not JSON leaves no dialog open and keeps the pay screen.
        Phone.server().fault("/u/get/paycharge", 200, "{\"code\":\"200\",\"ret\":\"busy\"}");
        p.tap("btn_sure");
        assertNull(p.dialog());
        assertTrue(p.top() instanceof ActPay);
    }
}
