package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.alsania.ui.login.FindPassEnterNewPasswordActivity;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.login.ShowLoginListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Signing in and registering: the login chooser with its agreement box, the account and password
 * screen, the visitor, the SMS quick login, registration by phone, and finding a lost password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsLoginTest extends ScreenTest {

    private boolean reached(Class<?> screen) throws Exception {
        return driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 20000);
    }

    /** A tap at a user's pace: the screens drop a second click within 500 ms (Utils.isFastClick). */
    private boolean tap(int id) throws Exception {
        driver.settle(600, 3000);
        return driver.tap(id);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void type(int id, String text) {
        EditText edit = driver.top().findViewById(id);
        edit.setText(text);
    }

    /** From a fresh start with nobody signed in, the login list with its agreement box ticked. */
    private void openLoginListAgreed() throws Exception {
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        tap(R.id.agreement_check_box);
    }

    private boolean toastIs(String text) throws Exception {
        return driver.runUntil(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void passwordLoginAsksForTheAgreementThenReachesHome() throws Exception {
        Store.User user = server.store().addUser("accounts_pw");
        synchronized (server.store()) {
            user.password = "secret1";
        }
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        // without the box ticked the rule dialog shows; its "agree" ticks the box
        assertTrue(tap(R.id.tv_login_login));
        assertTrue("rule dialog not shown", tap(R.id.tv_rule_agree));
        assertTrue(tap(R.id.tv_login_login));
        assertTrue(reached(ShowLoginListActivity.class));
        type(R.id.et_loginact_account, "accounts_pw");
        type(R.id.et_loginact_pass, "secret1");
        assertTrue(tap(R.id.btn_loginact_login));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyCall() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.tv_login_login));
        assertTrue(reached(ShowLoginListActivity.class));
        type(R.id.et_loginact_account, "accounts_short");
        type(R.id.et_loginact_pass, "abc");
        assertTrue(tap(R.id.btn_loginact_login));
        assertEquals(text(R.string.error_pwd), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof ShowLoginListActivity);
    }

    @Test
    public void visitorReachesHome() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.tv_login_visitor));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        // the messages tab needs an account: the login list opens as a dialog over home
        assertTrue(tap(R.id.home_bottom_tab4));
        assertTrue(reached(com.alsania.ui.login.LoginListDialogActivity.class));
    }

    @Test
    public void qqWithoutTheQqAppFailsAndStays() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_login_list_qq_login));
        assertTrue(toastIs(text(R.string.author_fail)));
        assertTrue(driver.top() instanceof LoginListActivity);
    }

    @Test
    public void weChatWithoutTheWeChatAppSaysSo() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_login_list_wx_login));
        assertTrue(toastIs(text(R.string.no_install_wx_tip)));
        assertTrue(driver.top() instanceof LoginListActivity);
    }

    @Test
    public void oneTapLoginWithoutTheOperatorsServiceSaysSo() throws Exception {
        // a SIM is ready, so the screen offers one-tap login; the operator's service is not there
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_one_key_login));
        assertTrue(toastIs(text(R.string.one_key_login_error13)));
        assertTrue(driver.top() instanceof LoginListActivity);
    }

    @Test
    public void smsQuickLoginReachesHome() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_login_list_phone_login));
        assertTrue(reached(PhoneRegActivity.class));
        type(R.id.et_phone_reg_num, "13800000071");
        assertTrue(tap(R.id.btn_reg_get_pin));
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode("13800000071") != null, 10000));
        type(R.id.et_reg_pin, server.store().sentCode("13800000071"));
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    @Test
    public void smsQuickLoginWithAWrongCodeStays() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_login_list_phone_login));
        assertTrue(reached(PhoneRegActivity.class));
        type(R.id.et_phone_reg_num, "13800000072");
        assertTrue(tap(R.id.btn_reg_get_pin));
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode("13800000072") != null, 10000));
        String code = server.store().sentCode("13800000072");
        type(R.id.et_reg_pin, code.equals("111111") ? "222222" : "111111");
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue(toastIs("验证码错误"));
        assertTrue(driver.top() instanceof PhoneRegActivity);
    }

    @Test
    public void registerByPhoneThenNicknameReachesHome() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.tv_login_reg));
        assertTrue(reached(RegisterActivity.class));
        driver.settle(200, 3000);
        type(R.id.et_phone_reg_num, "13800000073");
        assertTrue(tap(R.id.btn_reg_get_pin));
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode("13800000073") != null, 10000));
        type(R.id.et_reg_pin, server.store().sentCode("13800000073"));
        type(R.id.et_reg_password, "secret73");
        tap(R.id.btn_register_gender_woman);
        if (!driver.top().findViewById(R.id.btn_reg_agree).isSelected()) {
            tap(R.id.btn_reg_agree);
        }
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue("nickname screen not reached: " + driver.top(), reached(NicknameAfterRegisterActivity.class));
        type(R.id.et_register_nickname, "账户七三");
        assertTrue(tap(R.id.btn_register_finish));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        Store.User user = server.store().findAccount("13800000073");
        assertNotNull(user);
        assertEquals("账户七三", user.nickname);
        assertEquals("secret73", user.password);
    }

    @Test
    public void forgottenPasswordIsSetAgainBySms() throws Exception {
        Store.User user = server.store().addUser("accounts_lost");
        synchronized (server.store()) {
            user.password = "oldpass1";
        }
        server.store().setMobile(user, "13800000074");
        openLoginListAgreed();
        assertTrue(tap(R.id.tv_login_login));
        assertTrue(reached(ShowLoginListActivity.class));
        assertTrue(tap(R.id.tv_loginlist_forget_password));
        assertTrue(reached(FindPassGetIdentifyActivity.class));
        type(R.id.et_findpass_account, "accounts_lost");
        assertTrue(tap(R.id.btn_get_pin));
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode("13800000074") != null, 10000));
        type(R.id.et_findpass_pin, server.store().sentCode("13800000074"));
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue(reached(FindPassEnterNewPasswordActivity.class));
        type(R.id.et_new_pw, "newpass1");
        type(R.id.et_confirm_pw, "newpass2");
        assertTrue(tap(R.id.btn_findpass_finish));
        assertEquals(text(R.string.pw_not_equal), ShadowToast.getTextOfLatestToast());
        type(R.id.et_confirm_pw, "newpass1");
        assertTrue(tap(R.id.btn_findpass_finish));
        assertTrue("login list not reached: " + driver.top(), reached(LoginListActivity.class));
        synchronized (server.store()) {
            assertEquals("newpass1", user.password);
        }
    }
}
