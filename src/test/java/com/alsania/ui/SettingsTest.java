package com.alsania.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.ui.activity.CancellationActivity;
import com.alsania.ui.activity.PrivacySetActivity;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.ui.login.FindPassEnterNewPasswordActivity;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

/**
 * The settings screen, opened from the "me" tab of the home screen, and what it leads to:
 * changing the password, binding a phone, feedback, about, signing out, deleting the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

    private boolean reached(Class<?> screen) throws Exception {
        // Compares classes with ==, so a subclass of the wanted screen does not count; waits up to
        // 20 s without moving the program's clock.
        return driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 20000);
    }

    /** A tap at a user's pace: the screens drop a second click within 500 ms (Utils.isFastClick). */
    private boolean tap(int id) throws Exception {
        // settle returns once no activity has started or finished for 600 ms, or after 3 s
        // whatever happens; driver.tap then returns false when neither a showing dialog nor the
        // top activity shows the view, so every caller asserts on the result.
        driver.settle(600, 3000);
        return driver.tap(id);
    }

    private void type(int id, String text) {
        // Sets the text directly, with no key events; if the top activity has no such view, edit
        // is null and setText throws.
        EditText edit = driver.top().findViewById(id);
        edit.setText(text);
    }

    private static String text(int id) {
        // Reads the app's own string resource, so the assertions follow the app's texts instead of
        // copying them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean toastIs(String text) throws Exception {
        // Only the latest toast counts: one that was shown and then replaced by another does not
        // match, while a matching toast already up passes at once.
        return driver.runUntil(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Signs in as the account and opens the settings from the "me" tab's nav icon. */
    private Store.User openSettings(String account) throws Exception {
        // startSignedIn stores "secret1" on both the device and the server, which is the old
        // password changePassword is given below.
        driver.startSignedIn(server.store(), account);
        Store.User user = server.store().findAccount(account);
        settingsFromHome();
        return user;
    }

    /** The same for an account with a bound phone, signed in at the start. */
    private Store.User openSettingsWithPhone(String account, String phone) throws Exception {
        // The same steps startSignedIn takes, split so that the phone is bound on the server
        // before the app launches and signs in.
        Store.User user = ScreenDriver.storeAccount(server.store(), account, "secret1", "secret1");
        server.store().setMobile(user, phone);
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue(reached(HomeActivity.class));
        settingsFromHome();
        return user;
    }

    /** From the home screen: the "me" tab, then its nav icon opens the settings. */
    private void settingsFromHome() throws Exception {
        // Goes through the paced tap so the tab's click is not dropped as a fast click.
        assertTrue(tap(R.id.home_bottom_tab5));
        // Retried each round because driver.tap returns false until the "me" tab's nav icon is
        // shown.
        assertTrue("me tab has no nav icon", driver.runUntil(d -> d.tap(R.id.iv_nav_left), 10000));
        assertTrue("settings not reached: " + driver.top(), reached(FragmentContainerActivity.class));
    }

    /** The code the server sent to the phone, once it has sent one. */
    private String sentCode(String phone) throws Exception {
        assertTrue("no code sent", driver.runUntil(d -> server.store().sentCode(phone) != null, 10000));
        return server.store().sentCode(phone);
    }

    /** The settings' "change password": the old password, the new one twice, then "done". */
    private void changePassword(String old, String password) throws Exception {
        assertTrue(tap(R.id.setting_modification_password));
        assertTrue(reached(ChangePasswordActivity.class));
        // Typed only after reached confirms ChangePasswordActivity is on top, since type looks the
        // fields up in the top activity.
        type(R.id.et_setting_changepw_old, old);
        type(R.id.et_setting_changepw_new, password);
        type(R.id.et_setting_changepw_affirm, password);
        assertTrue(tap(R.id.btn_nav_right));
    }

    /** The settings' "bind phone": the number typed, a code asked for; returns the code sent. */
    private String askBindCode(String phone) throws Exception {
        assertTrue(tap(R.id.setting_bind_phone));
        assertTrue(reached(BindPhoneActivity.class));
        type(R.id.et_findpass_account, phone);
        // This tap asks the server to send a code; sentCode then waits for it, and the caller
        // types it into the screen still on top.
        assertTrue(tap(R.id.btn_get_pin));
        return sentCode(phone);
    }

    @Test
    public void passwordIsChanged() throws Exception {
        Store.User user = openSettings("settings_pw");
        changePassword("secret1", "secret2");
        // The screen closes on success, so returning to the settings screen is the first sign; the
        // toast is checked after it.
        assertTrue("settings not back: " + ShadowToast.getTextOfLatestToast(), reached(FragmentContainerActivity.class));
        assertEquals(text(R.string.change_success), ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            assertEquals("secret2", user.password);
        }
    }

    @Test
    public void smsUserSetsAPassword() throws Exception {
        // signed in by SMS code: the account has no password yet
        driver.launchAndAnswerFirstRunPrompts();
        // No account is stored, so the app lands on the login list instead of the home screen.
        assertTrue(reached(LoginListActivity.class));
        // The agreement box is ticked before phone login is tapped.
        assertTrue(tap(R.id.agreement_check_box));
        assertTrue(tap(R.id.rl_login_list_phone_login));
        assertTrue(reached(PhoneRegActivity.class));
        type(R.id.et_phone_reg_num, "13800000175");
        assertTrue(tap(R.id.btn_reg_get_pin));
        type(R.id.et_reg_pin, sentCode("13800000175"));
        assertTrue(tap(R.id.btn_phone_reg));
        assertTrue(reached(HomeActivity.class));
        settingsFromHome();
        // An account with no password shows "设置密码" instead of the change-password entry.
        assertTrue(driver.texts().toString(), driver.texts().contains("设置密码"));
        assertTrue(tap(R.id.setting_modification_password));
        assertTrue(reached(FindPassGetIdentifyActivity.class));
        server.store().useCode("13800000175");
        assertTrue(tap(R.id.btn_get_pin));
        type(R.id.et_findpass_pin, sentCode("13800000175"));
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue(reached(FindPassEnterNewPasswordActivity.class));
        type(R.id.et_new_pw, "mypass75");
        type(R.id.et_confirm_pw, "mypass75");
        assertTrue(tap(R.id.btn_findpass_finish));
        // Finishing the new password returns to the home screen, not to the settings.
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        synchronized (server.store()) {
            // The SMS account is named by its phone number, so it is looked up by that.
            assertEquals("mypass75", server.store().findAccount("13800000175").password);
        }
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        Store.User user = openSettings("settings_pw_wrong");
        changePassword("wrong11", "secret2");
        // The toast carries the server's reply text, and the screen stays on
        // ChangePasswordActivity.
        assertTrue(toastIs("原密码错误"));
        assertTrue(driver.top() instanceof ChangePasswordActivity);
        synchronized (server.store()) {
            // The failed change leaves the stored password as startSignedIn set it.
            assertEquals("secret1", user.password);
        }
    }

    @Test
    public void phoneIsBound() throws Exception {
        Store.User user = openSettings("settings_bind");
        // askBindCode leaves BindPhoneActivity on top, whose pin field takes the code the server
        // sent.
        type(R.id.et_findpass_pin, askBindCode("13800000171"));
        // no number is bound yet: the screen says none is
        assertFalse(driver.texts().toString(), driver.texts().contains(text(R.string.bind_phone_binded)));
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue("not bound: " + ShadowToast.getTextOfLatestToast(),
                driver.runUntil(d -> "13800000171".equals(server.store().findAccount("settings_bind").mobile), 10000));
        // user is the same object findAccount returns in the wait above, so its mobile is already
        // set.
        assertEquals("13800000171", user.mobile);
    }

    @Test
    public void boundPhoneIsUnbound() throws Exception {
        openSettingsWithPhone("settings_unbind", "13800000174");
        assertTrue(tap(R.id.setting_bind_phone));
        assertTrue(reached(BindPhoneActivity.class));
        // The bound number is shown masked, its middle four digits as asterisks.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList(text(R.string.bind_phone_binded), "138****0174")));
        assertTrue(tap(R.id.btn_get_pin));
        type(R.id.et_input_pin, sentCode("13800000174"));
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue("not unbound: " + ShadowToast.getTextOfLatestToast(),
                driver.runUntil(d -> server.store().findAccount("13800000174") == null, 10000));
    }

    @Test
    public void wrongCodeDoesNotBindThePhone() throws Exception {
        Store.User user = openSettings("settings_bind_wrong");
        String code = askBindCode("13800000173");
        // Types a code sure to differ from the one sent: "222222" if the sent code is "111111",
        // otherwise "111111".
        type(R.id.et_findpass_pin, code.equals("111111") ? "222222" : "111111");
        assertTrue(tap(R.id.btn_findpass_getidentify_submit));
        assertTrue(toastIs("验证码错误"));
        assertEquals("", user.mobile);
    }

    /** A finger on the switch's far side, as a user slides it. */
    private static void slide(View button, boolean on) {
        // The right edge (width minus 1) turns the switch on and the left edge (x = 1) turns it
        // off; down and up land on the same point 50 ms apart.
        float x = on ? button.getWidth() - 1 : 1;
        long now = android.os.SystemClock.uptimeMillis();
        // Dispatched straight to the switch and not through the window, with no driver step, so
        // the assertions read the state the touch left at once.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** The message-sound switch shows its state: off at first, on (and kept) once slid on, off again. */
    @Test
    public void messageSoundSwitchShowsItsState() throws Exception {
        openSettings("settings_switch");
        View button = driver.top().findViewById(R.id.setting_message_reminder).findViewById(R.id.slipbutton_telephone);
        // The on picture being shown is how the test reads the switch's state.
        View onPicture = button.findViewById(R.id.btn_on);
        assertFalse(onPicture.isShown());
        slide(button, true);
        assertTrue(onPicture.isShown());
        // The setting is stored as well as drawn, which is what "kept" means here.
        assertTrue(com.alsania.utils.SettingsManager.getInstance().isMessageSoundOn());
        slide(button, false);
        assertFalse(onPicture.isShown());
        assertFalse(com.alsania.utils.SettingsManager.getInstance().isMessageSoundOn());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        openSettings("settings_advice");
        assertTrue(tap(R.id.setting_idea_back));
        assertTrue(reached(AdviceActivity.class));
        // With the text still empty, the first tap is refused with the input_your_suggest toast
        // and nothing is sent.
        assertTrue(tap(R.id.btn_nav_right));
        assertEquals(text(R.string.input_your_suggest), ShadowToast.getTextOfLatestToast());
        type(R.id.et_setting_advice, "房间列表很好用");
        assertTrue(tap(R.id.btn_nav_right));
        assertTrue("no success: " + ShadowToast.getTextOfLatestToast(), toastIs(text(R.string.feedback_uploaded_success)));
        // After a successful send the screen closes back to the settings.
        assertTrue(reached(FragmentContainerActivity.class));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        openSettings("settings_about");
        assertTrue(tap(R.id.setting_about));
        assertTrue(reached(AboutActivity.class));
        // The version line is found by its leading "V".
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.startsWith("V")));
        // the title bar's back button says so
        assertEquals(text(R.string.back), ((TextView) driver.top().findViewById(R.id.btn_nav_left)).getText().toString());
    }

    @Test
    public void softwareUpdateFindsTheNewestVersionRunning() throws Exception {
        openSettings("settings_update");
        String version = Utils.getPackageInfo(RuntimeEnvironment.getApplication()).versionName;
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("当前版本:" + version), 10000));
        assertTrue(tap(R.id.setting_soft_update));
        assertEquals(text(R.string.already_newest_versions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedForTheInstallerAndAMissingPackageSaysSo() throws Exception {
        server.store().setSetting("app.latest.version", "9.9.9");
        server.store().setSetting("app.download.url", server.url() + "/download/showself_9.9.9.apk");
        try {
            // Lets FileProvider resolve the downloaded file under Utils.STORAGE_PATH in this
            // test's storage.
            storageOfFirstStart();
            openSettings("settings_upgrade");
            assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().stream().anyMatch(t -> t.endsWith("(可升级)")), 10000));
            assertTrue(tap(R.id.setting_soft_update));
            // the dialog's "更新"
            assertTrue(tap(R.id.btn_custom_notice_dialog_right));
            assertTrue(reached(UpdateAppActivity.class));
            // the operator's package is not on the server yet: the download fails and the screen closes
            assertTrue(toastIs("网络不给力，请稍后再试"));
            assertTrue(reached(FragmentContainerActivity.class));

            // Arbitrary bytes that the installer must later read back unchanged.
            byte[] apk = "PK\3\4 showself 9.9.9".getBytes(StandardCharsets.UTF_8);
            // Published only after the first attempt, so the second download finds the package.
            server.store().publishPackage("showself_9.9.9.apk", apk);
            assertTrue(tap(R.id.setting_soft_update));
            assertTrue(tap(R.id.btn_custom_notice_dialog_right));
            assertTrue(reached(UpdateAppActivity.class));
            Activity update = driver.top();
            // A one-element array, so the lambda below can hand the intent out.
            Intent[] install = new Intent[1];
            assertTrue("no install screen asked for", driver.runUntil(d -> {
                ShadowActivity.IntentForResult next;
                // Drains the update screen's started-for-result intents, skipping any that are not
                // ACTION_VIEW, until the install request is found.
                while (install[0] == null && (next = shadowOf(update).getNextStartedActivityForResult()) != null) {
                    if (Intent.ACTION_VIEW.equals(next.intent.getAction())) {
                        install[0] = next.intent;
                    }
                }
                return install[0] != null;
            }, 20000));
            // The APK MIME type with a content uri means the file is handed over through a content
            // provider, not as a file path.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("content", install[0].getData().getScheme());
            // the installer reads the downloaded package through the uri it was given
            try (InputStream in = update.getContentResolver().openInputStream(install[0].getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }
        } finally {
            server.store().setSetting("app.latest.version", null);
        }
    }

    @Test
    public void imageCacheIsCleared() throws Exception {
        openSettings("settings_cache");
        assertTrue(tap(R.id.setting_delete_image));
        assertTrue(toastIs("清除图片缓存成功"));
    }

    @Test
    public void signingOutReachesTheLoginList() throws Exception {
        openSettings("settings_out");
        assertTrue(tap(R.id.btn_setting_logout));
        // dialog() gives the latest dialog only while it shows; its positive button confirms the
        // sign-out.
        AlertDialog dialog = (AlertDialog) ScreenDriver.dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("login list not reached: " + driver.top(), reached(LoginListActivity.class));
    }

    @Test
    public void privacySettingsShowWhatWasAllowed() throws Exception {
        openSettings("settings_privacy");
        assertTrue(tap(R.id.setting_privacy_set));
        assertTrue(reached(PrivacySetActivity.class));
        // storage was allowed at the first start, the camera never asked for
        assertEquals(text(R.string.opened), ((TextView) driver.top().findViewById(R.id.tv_file_store_state)).getText().toString());
        assertEquals(text(R.string.to_set_up), ((TextView) driver.top().findViewById(R.id.tv_camera_state)).getText().toString());
    }

    @Test
    public void accountIsDeleted() throws Exception {
        Store.User user = openSettingsWithPhone("settings_delete", "13800000172");
        assertTrue(tap(R.id.setting_privacy_set));
        assertTrue(reached(PrivacySetActivity.class));
        assertTrue(tap(R.id.rl_log_off));
        assertTrue(reached(CancellationActivity.class));
        type(R.id.et_phone_number, "13800000172");
        assertTrue(tap(R.id.tv_get_verify_code));
        // Asking for a code before ticking the read box is refused with the read-prompt toast; the
        // second ask below, after ticking it, sends the code.
        assertEquals(text(R.string.remove_account_read_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(tap(R.id.check_read));
        assertTrue(tap(R.id.tv_get_verify_code));
        type(R.id.et_verify_code, sentCode("13800000172"));
        assertTrue(tap(R.id.btn_canclelation));
        // Deleting first shows a dialog about the account's assets; its continue button goes on
        // with the deletion.
        assertTrue("no assets dialog", driver.runUntil(d -> ScreenDriver.dialog() != null, 10000));
        assertTrue(tap(R.id.tv_continue));
        assertTrue("login list not reached: " + driver.top(), reached(LoginListActivity.class));
        synchronized (server.store()) {
            assertEquals("", user.mobile);
            assertEquals("", user.password);
        }
    }
}
