/*
 * Walks the sign-in and registration screens end to end against the server's store. Each test
 * starts from a fresh launch, answers the first-run prompts and reaches LoginListActivity. It then
 * follows one route and checks the screen reached, the latest toast, or the account as the store
 * holds it. SMS codes are read back from the store's record of codes sent to each phone, and test
 * accounts are put into the store with their passwords written under the store's lock. The avatar
 * step answers the gallery pick and crop intents itself, writing the picture to the file the crop
 * intent names.
 */
package com.alsania.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.domain.StatInfo;
import com.alsania.ui.login.FindPassEnterNewPasswordActivity;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.login.ShowLoginListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.Store;

/**
 * Signing in and registering: the login chooser with its agreement box, the account and password
 * screen, the visitor, the SMS quick login, registration by phone (with the avatar picked then), and
 * finding a lost password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsLoginTest extends PacedScreenTest {

    private void type(int id, String text) {
        // Looks the field up on whatever activity is on top now, so the caller must already be on
        // the screen that owns the id.
        EditText edit = driver.top().findViewById(id);
        edit.setText(text);
    }

    /** From a fresh start with nobody signed in, the login list with its agreement box ticked. */
    private void openLoginListAgreed() throws Exception {
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        // The box is tapped once without checking its state, so this relies on a fresh start
        // leaving it unticked.
        tap(R.id.agreement_check_box);
    }

    private boolean toastIs(String text) throws Exception {
        // Polls for up to 10 s until the latest toast equals the text and returns false on
        // timeout, so callers wrap it in assertTrue.
        return driver.runUntil(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** An account the server knows, with its password. */
    private static Store.User account(String name, String password) {
        Store.User user = server.store().addUser(name);
        // The password is written while holding the store's lock, which matches the locked read at
        // the end of forgottenPasswordIsSetAgainBySms.
        synchronized (server.store()) {
            user.password = password;
        }
        return user;
    }

    /** The login list's account login: the account and password typed, then "login". */
    private void signInWith(String account, String password) throws Exception {
        assertTrue(tap(R.id.tv_login_login));
        assertTrue(reached(ShowLoginListActivity.class));
        type(R.id.et_loginact_account, account);
        type(R.id.et_loginact_pass, password);
        assertTrue(tap(R.id.btn_loginact_login));
    }

    /** A sign-in way whose app or service is not on this phone: the toast says so, the login list stays. */
    private void failsWithToast(int way, int message) throws Exception {
        assertTrue(tap(way));
        assertTrue(toastIs(text(message)));
        assertTrue(driver.top() instanceof LoginListActivity);
    }

    /** The code the server sent to the phone by SMS. */
    private String codeSentTo(String phone) throws Exception {
        // Polls for up to 10 s because the store only records the code once the request has
        // reached the server.
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode(phone) != null, 10000));
        return server.store().sentCode(phone);
    }

    /** The SMS quick login: the phone number typed, a code asked for; returns the code sent. */
    private String askCodeForQuickLogin(String phone) throws Exception {
        assertTrue(tap(R.id.rl_login_list_phone_login));
        assertTrue(reached(PhoneRegActivity.class));
        type(R.id.et_phone_reg_num, phone);
        assertTrue(tap(R.id.btn_reg_get_pin));
        return codeSentTo(phone);
    }

    @Test
    public void passwordLoginAsksForTheAgreementThenReachesHome() throws Exception {
        account("accounts_pw", "secret1");
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        // without the box ticked the rule dialog shows; its "agree" ticks the box
        assertTrue(tap(R.id.tv_login_login));
        assertTrue("rule dialog not shown", tap(R.id.tv_rule_agree));
        signInWith("accounts_pw", "secret1");
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    @Test
    public void shortPasswordIsRefusedBeforeAnyCall() throws Exception {
        openLoginListAgreed();
        signInWith("accounts_short", "abc");
        // The toast is read straight after the tap with no waiting, and the screen must still be
        // the account screen.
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
        failsWithToast(R.id.rl_login_list_qq_login, R.string.author_fail);
    }

    @Test
    public void weChatWithoutTheWeChatAppSaysSo() throws Exception {
        openLoginListAgreed();
        failsWithToast(R.id.rl_login_list_wx_login, R.string.no_install_wx_tip);
    }

    @Test
    public void oneTapLoginWithoutTheOperatorsServiceSaysSo() throws Exception {
        // a SIM is ready, so the screen offers one-tap login; the operator's service is not there
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is set to ready before launch so that the login list shows the one-tap row this
        // test taps.
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        openLoginListAgreed();
        failsWithToast(R.id.rl_one_key_login, R.string.one_key_login_error13);
    }

    @Test
    public void smsQuickLoginReachesHome() throws Exception {
        openLoginListAgreed();
        type(R.id.et_reg_pin, askCodeForQuickLogin("13800000071"));
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    @Test
    public void areaCodeListDrawsTheLineUnderARowUnlessTheNextRowStartsALetter() throws Exception {
        openLoginListAgreed();
        assertTrue(tap(R.id.rl_login_list_phone_login));
        assertTrue(reached(PhoneRegActivity.class));
        driver.settle(600, 3000);
        assertTrue(driver.touch(driver.top().findViewById(R.id.tv_reg_phone_tag)));
        assertNotNull("area code list not shown", ScreenDriver.dialog());
        ListView list = ScreenDriver.dialog().findViewById(R.id.lv_country_content);
        // Each pass selects the first unchecked position, lets the list lay out, and checks every
        // visible row. A row's fg2 line must be GONE when the next item's subtitle differs, and
        // VISIBLE otherwise, including on the last row. For example, with subtitles A, A, B, B, C,
        // rows 1 and 3 hide the line and rows 0, 2 and 4 show it. checked moves to one past the
        // last visible position, so the loop ends once every row has been seen.
        int count = list.getAdapter().getCount();
        int checked = 0;
        while (checked < count) {
            list.setSelection(checked);
            driver.settle(100, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getFirstVisiblePosition() + i;
                boolean groupEnds = position + 1 < count && !((StatInfo) list.getAdapter().getItem(position)).getSubtitle()
                        .equals(((StatInfo) list.getAdapter().getItem(position + 1)).getSubtitle());
                assertEquals("line under row " + position, groupEnds ? View.GONE : View.VISIBLE,
                        list.getChildAt(i).findViewById(R.id.fg2).getVisibility());
                checked = Math.max(checked, position + 1);
            }
        }
    }

    @Test
    public void smsQuickLoginWithAWrongCodeStays() throws Exception {
        openLoginListAgreed();
        String code = askCodeForQuickLogin("13800000072");
        // Types whichever of two codes differs from the one sent, so the typed code can never
        // match.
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
        type(R.id.et_reg_pin, codeSentTo("13800000073"));
        type(R.id.et_reg_password, "secret73");
        tap(R.id.btn_register_gender_woman);
        // The agreement button is tapped only when it is not already selected, so a button that
        // starts selected is left as it is.
        if (!driver.top().findViewById(R.id.btn_reg_agree).isSelected()) {
            tap(R.id.btn_reg_agree);
        }
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue("nickname screen not reached: " + driver.top(), reached(NicknameAfterRegisterActivity.class));
        type(R.id.et_register_nickname, "账户七三");
        // the avatar: a picture from the gallery, which the phone's cropper gives back cropped
        Activity screen = driver.top();
        assertTrue(tap(R.id.iv_register_avatar));
        assertTrue("no choice of gallery or camera", driver.tap(R.id.btn_one));
        ShadowActivity.IntentForResult pick = AvatarTest.otherApp(driver, screen, Intent.ACTION_PICK);
        byte[] picture = AvatarTest.picture(Color.GREEN);
        // The content URI is registered with the picture's bytes so that the screen can read the
        // chosen image through its resolver.
        Uri chosen = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/4712");
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture));
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        ShadowActivity.IntentForResult crop = AvatarTest.otherApp(driver, screen, "com.android.camera.action.CROP");
        // The picture is written to the file the crop intent names as EXTRA_OUTPUT, then RESULT_OK
        // is returned with no data, just as the cropper would leave the result.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(picture);
        }
        Shadows.shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(tap(R.id.btn_register_finish));
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        Store.User user = server.store().findAccount("13800000073");
        assertNotNull(user);
        assertEquals("账户七三", user.nickname);
        assertEquals("secret73", user.password);
        // The avatar URL stored for the new account is fetched, and the bytes it serves must be
        // identical to the picture picked.
        try (InputStream in = new URL(user.avatar).openStream()) {
            assertArrayEquals("the avatar served is not the picture picked", picture, in.readAllBytes());
        }
    }

    @Test
    public void forgottenPasswordIsSetAgainBySms() throws Exception {
        Store.User user = account("accounts_lost", "oldpass1");
        server.store().setMobile(user, "13800000074");
        openLoginListAgreed();
        assertTrue(tap(R.id.tv_login_login));
        assertTrue(reached(ShowLoginListActivity.class));
        assertTrue(tap(R.id.tv_loginlist_forget_password));
        assertTrue(reached(FindPassGetIdentifyActivity.class));
        type(R.id.et_findpass_account, "accounts_lost");
        assertTrue(tap(R.id.btn_get_pin));
        type(R.id.et_findpass_pin, codeSentTo("13800000074"));
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue(reached(FindPassEnterNewPasswordActivity.class));
        type(R.id.et_new_pw, "newpass1");
        // A mismatched confirmation is tried first, and pw_not_equal is checked straight after the
        // tap while the screen stays put.
        type(R.id.et_confirm_pw, "newpass2");
        assertTrue(tap(R.id.btn_findpass_finish));
        assertEquals(text(R.string.pw_not_equal), ShadowToast.getTextOfLatestToast());
        type(R.id.et_confirm_pw, "newpass1");
        assertTrue(tap(R.id.btn_findpass_finish));
        assertTrue("login list not reached: " + driver.top(), reached(LoginListActivity.class));
        // The password is read under the store's lock, the same lock used to write it in account.
        synchronized (server.store()) {
            assertEquals("newpass1", user.password);
        }
    }
}
