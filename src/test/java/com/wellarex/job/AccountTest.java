/*
 * Drives the account screens end to end through the Phone stub, tapping and typing by view id or
 * button text and reading back the screen dump, toasts and dialogs. Verification codes come from
 * the stub server, which also holds the user records and can be given a fault on a path; in these
 * tests each fault spoils one request, and the retry goes through. Each flow is tried against
 * success, refusal, dropped connections and expired tokens. The helpers smsLogin, register and
 * passwordLogin chain those steps so that later tests start logged in or with a registered
 * account. Some tests also read activity results, live threads and a JVM proxy property.
 */
package com.wellarex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.wellarex.job.act.ActOneKeyLogin;
import com.wellarex.job.act.ActSmsLogin1;
import com.wellarex.job.act.ActZhaopin;
import com.wellarex.job.act.MainActivity;
import com.wellarex.job.act.loginui.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Phone;

/** Login (one-key, SMS, password), registration, password reset and account deletion, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Fails on the first part missing from the current screen dump, and the failure message
     * carries the whole dump so the missing text can be found.
     */
    private static void see(Phone phone, String... parts) {
        String screen = phone.screen();
        for (String part : parts) {
            assertTrue(part + " in\n" + screen, screen.contains(part));
        }
    }

    /**
     * Reads the code the stub server holds for that number; it is null when no code was sent, as
     * the unticked-agreement case checks.
     */
    private static String code(String phoneNo) throws Exception {
        return Phone.server().code(phoneNo);
    }

    /** Logs in from the "me" tab: one-key login finds no token and opens the SMS login. */
    private static Phone smsLogin(String phoneNo) throws Exception {
        // The one-key login finds no token and lands on the SMS screen, so the agreement box must
        // be ticked there before sending. Typing the whole code into the first box fills all four
        // boxes and finishes the login.
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").tap("user_part");
        phone.tap("checkbox_sms").type("phone", phoneNo).tap("sms");
        return phone.type("et_num1", code(phoneNo));
    }

    /** Registers through the password login's link and returns to the password login. */
    private static Phone register(String phoneNo, String password) throws Exception {
        // ActLogin is started directly over the main screen rather than reached by taps.
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").start(ActLogin.class, new Intent());
        phone.tap("bt_login_register").tap("checkbox_sms").type("et_register_username", phoneNo).tap("tv_register_sms_call");
        // The first submit checks the code and moves to the second registration screen, which
        // reuses the submit id for the nickname and password step.
        phone.type("et_register_auth_code", code(phoneNo)).tap("bt_register_submit");
        // Tapping 确定 closes the success dialog and leaves the password login on top, ready for
        // passwordLogin.
        return phone.type("et_register_pwd_input", password).tap("bt_register_submit").tap("确定");
    }

    /**
     * Assumes the agreement box on the password login is already ticked; callers tap checkbox_sms
     * first.
     */
    private static Phone passwordLogin(Phone phone, String phoneNo, String password) {
        return phone.type("et_login_username", phoneNo).type("et_login_pwd", password).tap("bt_login_submit");
    }

    @Test
    public void oneKeyLoginFallsBackToTheSmsLoginAndHandsItsResultOn() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").tap("user_part");
        // Kept so its result code can be read after it has finished.
        Activity step1 = phone.top();
        assertTrue(step1 instanceof ActSmsLogin1);
        phone.tap("checkbox_sms").type("phone", "13800138000").tap("sms").type("et_num1", code("13800138000"));
        assertTrue(phone.top() instanceof MainActivity);
        // The default nickname is built from the number's last four digits: 13800138000 gives
        // 用户8000.
        see(phone, "nickname AppCompatTextView \"用户8000\"", "账号已登录，欢迎使用");
        // The first SMS step ends with RESULT_OK once the second step succeeds, so its caller
        // learns of the login.
        assertEquals(Activity.RESULT_OK, shadowOf(step1).getResultCode());

        // Already logged in, it closes at once and opens nothing.
        phone.start(ActOneKeyLogin.class, new Intent());
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void smsLoginChecksAgreementPhoneAndCodeAndResendsAfterTheCountdown() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").tap("user_part");
        // Without the agreement ticked, sending shows the tip on screen and no code is requested.
        phone.type("phone", "13800138000").tap("sms");
        see(phone, "checkbox_tips_sms TextView \"请先阅读并勾选协议\"");
        assertNull(code("13800138000"));

        // Ten digits fail the length check and raise a toast.
        phone.tap("checkbox_sms").type("phone", "1380013800").tap("sms");
        assertEquals("请输入正确的11位手机号", phone.toast());
        // Taps within a second are dropped.
        phone.type("phone", "13800138000").waitFor(1000).tap("sms");
        see(phone, "== ActSmsLogin2", "resend_sms TextView \"重新发送 ");

        // Picks a code sure to differ from the real one: if the server issued 1234, 4321 is typed,
        // otherwise 1234.
        String wrong = code("13800138000").equals("1234") ? "4321" : "1234";
        phone.type("et_num1", wrong);
        // Four digits typed into the first box spread out one per box, and a full wrong code is
        // checked at once.
        see(phone, "et_num1 EditText \"" + wrong.charAt(0), "et_num4 EditText \"" + wrong.charAt(3));
        assertEquals("验证码错误", phone.toast());
        // The first delete empties the last box, and the second moves back and empties the third,
        // leaving the first two digits in place.
        phone.key("et_num4", KeyEvent.KEYCODE_DEL).key("et_num4", KeyEvent.KEYCODE_DEL);
        see(phone, "et_num2 EditText \"" + wrong.charAt(1), "et_num3 EditText \"\"", "et_num4 EditText \"\"");

        // Waiting 61 seconds lets the resend countdown run out, so its text turns back into the
        // resend link.
        phone.waitFor(61000);
        see(phone, "resend_sms TextView \"重新获取验证码\"");
        phone.tap("resend_sms");
        assertEquals("验证码发送成功", phone.toast());
        String code = code("13800138000");
        // Typing the new code one digit per box also completes the login once the fourth box is
        // filled.
        for (int i = 0; i < 4; i++) {
            phone.type("et_num" + (i + 1), code.substring(i, i + 1));
        }
        assertTrue(phone.top() instanceof MainActivity);
        see(phone, "nickname AppCompatTextView \"用户8000\"");
    }

    @Test
    public void passwordLoginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").start(ActLogin.class, new Intent());
        // With the agreement unticked, the tip shows before the fields are checked.
        phone.tap("bt_login_submit");
        see(phone, "checkbox_tips_sms AppCompatTextView \"请先阅读并勾选协议\"");
        // A number with no password fails the field check with a toast.
        phone.tap("checkbox_sms").type("et_login_username", "13900139000").tap("bt_login_submit");
        assertEquals("请输入手机号和密码", phone.toast());
        passwordLogin(phone, "13900139000", "secret1");
        // The account was never registered, so the server's refusal text appears in a dialog over
        // the login.
        see(phone, "== ActLogin", "\"手机号或密码错误\"");
    }

    @Test
    public void aNewAccountLogsInWithItsPassword() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").start(ActLogin.class, new Intent());
        phone.tap("bt_login_register").tap("checkbox_sms").tap("tv_register_sms_call");
        phone.type("et_register_username", "13900139000").tap("tv_register_sms_call");
        assertEquals("验证码已发送", phone.toast());
        // The send link turns into a countdown shown in brackets.
        see(phone, "tv_register_sms_call AppCompatTextView \"(");

        // A five-digit code is refused by the server, and its message shows in a dialog on the
        // first registration screen.
        phone.type("et_register_auth_code", "12345").tap("bt_register_submit");
        see(phone, "== RegisterActivity", "\"验证码错误\"");
        phone.tap("确定").type("et_register_auth_code", code("13900139000")).tap("bt_register_submit");
        see(phone, "== RegisterActivity2", "et_register_username AppCompatEditText \"用户9000\"");

        // A one-character nickname fails the two-character minimum; then a five-character password
        // fails the six-character minimum.
        phone.type("et_register_username", "王").tap("bt_register_submit");
        assertEquals("昵称至少需要2个字符", phone.toast());
        phone.type("et_register_username", "小王").type("et_register_pwd_input", "12345").tap("bt_register_submit");
        assertEquals("密码至少需要6位", phone.toast());
        phone.type("et_register_pwd_input", "secret1").tap("bt_register_submit");
        see(phone, "\"注册成功\"");

        // After 确定 the screen is back at the password login, whose agreement box must be ticked
        // again.
        phone.tap("确定").tap("checkbox_sms");
        passwordLogin(phone, "13900139000", "secret1");
        assertTrue(phone.top() instanceof MainActivity);
        see(phone, "账号已登录，欢迎使用");
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // register leaves the password login on top, and from there the forgotten-password link
        // opens the reset screen.
        Phone phone = register("13900139000", "secret1").tap("tv_login_forget_pwd");
        phone.type("et_retrieve_tel", "13900139000").tap("retrieve_sms_call");
        assertEquals("验证码已发送", phone.toast());
        see(phone, "retrieve_sms_call AppCompatTextView \"(");
        // The code and the new password are filled in before the agreement is ticked, so the first
        // submit only shows the tip and the second one resets.
        phone.type("et_retrieve_code_input", code("13900139000")).type("et_reset_pwd", "newpass").tap("bt_retrieve_submit");
        see(phone, "checkbox_tips_sms AppCompatTextView \"请先阅读并勾选协议\"");
        phone.tap("checkbox_sms").tap("bt_retrieve_submit");
        see(phone, "\"密码重置成功\"");

        phone.tap("确定").tap("checkbox_sms");
        // After the reset the old password is refused and the new one logs in.
        passwordLogin(phone, "13900139000", "secret1");
        see(phone, "== ActLogin", "\"手机号或密码错误\"");
        passwordLogin(phone.tap("确定"), "13900139000", "newpass");
        assertTrue(phone.top() instanceof MainActivity);
        see(phone, "账号已登录，欢迎使用");
    }

    @Test
    public void deletingTheAccountLogsOutAndRemovesIt() throws Exception {
        // item_zhuxiao opens the deletion screen, which shows the logged-in number.
        Phone phone = smsLogin("13700137000").tap("item_setting").tap("item_zhuxiao");
        see(phone, "tv_text1 TextView \"13700137000\"");
        phone.tap("btn_action");
        // The checks run in order: the agreement first, then a filled code, each with its own
        // toast.
        assertEquals("请先阅读并同意《注销须知》", phone.toast());
        phone.tap("checkbox1").tap("btn_action");
        assertEquals("请输入验证码", phone.toast());
        phone.tap("tv_text3");
        assertEquals("验证码已发送至13700137000", phone.toast());
        see(phone, "秒后重新获取\"");

        // A wrong code gets past the confirmation step and is then refused by the server. A right
        // code first shows the confirmation dialog.
        phone.type("et_edit0", "12345").tap("btn_action").tap("确认注销");
        see(phone, "\"验证码错误\"");
        phone.tap("确定").type("et_edit0", code("13700137000")).tap("btn_action");
        see(phone, "\"注销后账号数据将无法恢复，确定注销吗？\"");
        phone.tap("确认注销");
        see(phone, "\"账号已注销\"");
        phone.tap("确定");
        String settings = phone.screen();
        // After deletion the settings screen offers neither the deletion item nor the logout item,
        // and the me tab reads as logged out.
        assertTrue(settings, settings.startsWith("== ActSetting") && !settings.contains("item_zhuxiao") && !settings.contains("item_logout"));
        phone.back();
        see(phone, "nickname AppCompatTextView \"未登录\"");
        // The server has dropped the user record.
        assertNull(Phone.server().user("13700137000"));
    }

    @Test
    public void anExpiredSessionCannotAskForTheDeletionCode() throws Exception {
        Phone phone = smsLogin("13700137000");
        // Changing the stored token leaves the app's copy stale, so the next request that carries
        // it is answered as expired.
        Phone.server().user("13700137000").put("token", "expired");
        phone.tap("item_setting").tap("item_zhuxiao").tap("tv_text3");
        see(phone, "\"登录已过期，请重新登录\"");
    }

    @Test
    public void registrationAndLoginReachTheServerOnlyOverTls() throws Exception {
        // http.proxyPort is a JVM-wide property, so the server's port is saved here and put back
        // in finally for the tests that follow.
        String plainPort = String.valueOf(Phone.server().port());
        // Port 1 replaces it while registering and logging in, so any request routed by that
        // property would fail; the logged-in message shows the flow still reached the server.
        System.setProperty("http.proxyPort", "1");
        try {
            Phone phone = register("13900139000", "secret1").tap("checkbox_sms");
            passwordLogin(phone, "13900139000", "secret1");
            see(phone, "账号已登录，欢迎使用");
        } finally {
            System.setProperty("http.proxyPort", plainPort);
        }
    }

    @Test
    public void passwordLoginTellsOfAFailedConnectionAndCanBeSentAgain() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").start(ActLogin.class, new Intent());
        // A status of 0 with an empty body makes this one login request fail. The app shows the
        // generic error toast with no dialog, and the retry reaches the server, which refuses the
        // unknown account.
        Phone.server().fault("/u/login", 0, "");
        passwordLogin(phone.tap("checkbox_sms"), "13900139000", "secret1");
        assertNull(phone.dialog());
        assertEquals("出现异常，请稍后重试", phone.toast());
        phone.tap("bt_login_submit");
        see(phone, "== ActLogin", "\"手机号或密码错误\"");
    }

    @Test
    public void registrationTellsOfFailedConnectionsAndKeepsTheChosenNickname() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").start(ActLogin.class, new Intent());
        phone.tap("bt_login_register").tap("checkbox_sms").type("et_register_username", "13900139000").tap("tv_register_sms_call");
        // The code check fails once. The screen stays on the first step, and the next submit
        // passes to the nickname screen.
        Phone.server().fault("/u/check/code", 0, "");
        phone.type("et_register_auth_code", code("13900139000")).tap("bt_register_submit");
        assertNull(phone.dialog());
        assertEquals("出现异常，请稍后重试", phone.toast());

        phone.tap("bt_register_submit").type("et_register_username", "小王").type("et_register_pwd_input", "secret1");
        // The failed /u/set/reg keeps the typed nickname and password, so resubmitting registers
        // 小王 as the server-side nickname.
        Phone.server().fault("/u/set/reg", 0, "");
        phone.tap("bt_register_submit");
        see(phone, "== RegisterActivity2");
        assertNull(phone.dialog());
        phone.tap("bt_register_submit");
        see(phone, "\"注册成功\"");
        assertEquals("小王", Phone.server().user("13900139000").getString("nickname"));
    }

    @Test
    public void passwordResetTellsOfServerErrorsAndCanBeSentAgain() throws Exception {
        Phone phone = register("13900139000", "secret1").tap("tv_login_forget_pwd").tap("checkbox_sms");
        phone.type("et_retrieve_tel", "13900139000").tap("retrieve_sms_call");
        phone.type("et_retrieve_code_input", code("13900139000")).type("et_reset_pwd", "newpass");
        // A 500 reply gives the network-failure toast, while a status of 0 gives the generic
        // exception toast; the third submit succeeds.
        Phone.server().fault("/u/set/pwdbysms", 500, "");
        phone.tap("bt_retrieve_submit");
        assertEquals("网络请求失败，请稍后重试", phone.toast());
        Phone.server().fault("/u/set/pwdbysms", 0, "");
        phone.tap("bt_retrieve_submit");
        assertNull(phone.dialog());
        assertEquals("出现异常，请稍后重试", phone.toast());
        phone.tap("bt_retrieve_submit");
        see(phone, "\"密码重置成功\"");
    }

    @Test
    public void theSmsCodeCountdownGoesOnAfterAPauseAndEndsWithItsScreen() throws Exception {
        Phone phone = new Phone().start(MainActivity.class, new Intent()).tap("wo").tap("user_part");
        // Counts the threads alive before the flow, so that only the countdown started here is
        // judged.
        int before = countdowns();
        // Opening another activity and coming back pauses and then resumes the code screen.
        phone.tap("checkbox_sms").type("phone", "13800138000").tap("sms").start(ActZhaopin.class, new Intent()).back();
        // Captures the countdown text as it reads right after resuming; two seconds later it must
        // differ, which shows the countdown kept running.
        String left = phone.screen().replaceAll("(?s).*(resend_sms TextView \"[^\"]*\").*", "$1");
        see(phone.waitFor(2000), "== ActSmsLogin2", "resend_sms TextView \"重新发送 ");
        assertFalse(left, phone.screen().contains(left));
        // Leaving through the menu's back item and waiting past the next tick lets the countdown
        // thread end along with its screen.
        phone.tap("btnMenuLeft").tap("返回").waitFor(1500);
        assertEquals(before, countdowns());
    }

    @Test
    public void aDroppedOrMalformedDeletionReplyIsToldAndTheProgressHides() throws Exception {
        Phone phone = smsLogin("13700137000").tap("item_setting").tap("item_zhuxiao").tap("checkbox1");
        // A dropped reply to the code request shows the network toast and hides the progress
        // dialog.
        Phone.server().fault("/u/zhuxiaosms", 0, "");
        phone.tap("tv_text3");
        assertEquals("网络请求失败，请稍后重试", phone.toast());
        assertNull(phone.dialog());
        // A 200 reply carrying only code and ret must leave the deletion screen open with no
        // dialog.
        Phone.server().fault("/u/zhuxiao", 200, "{\"code\":\"200\",\"ret\":\"busy\"}");
        phone.type("et_edit0", "1234").tap("btn_action").tap("确认注销");
        assertNull(phone.dialog());
        assertTrue(phone.screen(), phone.screen().startsWith("== ActZhuxiao"));
    }

    /** The SMS code screen's countdown threads that are alive. */
    private static int countdowns() {
        // Matches the nested class by name; Thread.getAllStackTraces lists only live threads, so
        // ended countdowns drop out.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.getClass().getName().endsWith("ActSmsLogin2$TimeLeft") ? 1 : 0;
        }
        return n;
    }
}
