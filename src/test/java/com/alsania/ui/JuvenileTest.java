package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alsania.ui.juvenile.activity.JuvenileChangePasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileChangeStateActivity;
import com.alsania.ui.juvenile.activity.JuvenileForgetPasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Teen mode from the settings: turning it on with a 4-digit password entered twice (which opens
 * the teen hall with its rooms, also at the next start), turning it off with the password, changing the password,
 * the forgotten-password page.
 */
@RunWith(RobolectricTestRunner.class)
public class JuvenileTest extends PacedScreenTest {

    /** Types the four digits into the password box (the screen acts on the fourth). */
    private void enter(String digits) throws Exception {
        driver.settle(300, 3000);
        ((EditText) driver.top().findViewById(R.id.et_content)).setText(digits);
        driver.step();
    }

    private void openTeenModeState(String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        assertTrue(tap(R.id.home_bottom_tab5));
        assertTrue("me tab has no nav icon", driver.runUntil(d -> d.tap(R.id.iv_nav_left), 10000));
        assertTrue(reached(FragmentContainerActivity.class));
        assertTrue(tap(R.id.setting_juvenile_mode));
        assertTrue(reached(JuvenileStateActivity.class));
    }

    /** The teen-mode page's action: the password page that turns the mode on or off. */
    private void openChangeState() throws Exception {
        assertTrue(tap(R.id.tv_juvenile_mode_action));
        assertTrue(reached(JuvenileChangeStateActivity.class));
    }

    /** From the teen-mode page: on with the password twice, which opens the teen hall. */
    private void turnOn(String password) throws Exception {
        openChangeState();
        enter(password);
        enter(password);
        assertTrue("teen hall not reached: " + ShadowToast.getTextOfLatestToast(), reached(JuvenileHallActivity.class));
    }

    /** From the teen hall (its dialog or its exit link) back to the teen-mode page. */
    private void leaveHallForState() throws Exception {
        driver.settle(600, 5000);
        if (!driver.tap(R.id.tv_action)) {
            assertTrue(driver.tap(R.id.tv_exit));
        }
        assertTrue(reached(JuvenileStateActivity.class));
    }

    @Test
    public void teenModeIsTurnedOnAndOff() throws Exception {
        openTeenModeState("juvenile_onoff");
        turnOn("2580");
        assertEquals(text(R.string.juvenile_mode_open_success), ShadowToast.getTextOfLatestToast());
        leaveHallForState();
        openChangeState();
        enter("1111");
        assertTrue(driver.runUntil(d -> text(R.string.juvenile_password_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        enter("2580");
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        assertEquals(text(R.string.juvenile_mode_close_success), ShadowToast.getTextOfLatestToast());
    }

    /** The program is closed and started again from its launcher (the stored login signs in). */
    private void restart() throws Exception {
        driver.close();
        driver = new ScreenDriver();
        driver.launch();
    }

    /** Teen mode is kept by the site: the next start opens the teen hall while it is on, home once it is off. */
    @Test
    public void teenModeOutlivesARestart() throws Exception {
        openTeenModeState("juvenile_restart");
        turnOn("1470");
        restart();
        assertTrue("teen hall not reached: " + driver.top(), reached(JuvenileHallActivity.class));
        leaveHallForState();
        openChangeState();
        enter("1470");
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
        restart();
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    @Test
    public void teenHallListsTheLiveRooms() throws Exception {
        // a live room: the anchor said so from the anchor's own phone (pushStatus)
        Store.User anchor = server.store().addUser("juvenile_anchor");
        server.store().setNickname(anchor, "青少年大厅主播");
        callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=true&liveType=1");
        openTeenModeState("juvenile_hall");
        turnOn("8642");
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("青少年大厅主播"), 15000));
    }

    @Test
    public void differentPasswordsDoNotTurnItOn() throws Exception {
        openTeenModeState("juvenile_mismatch");
        openChangeState();
        enter("1234");
        enter("4321");
        assertEquals(text(R.string.juvenile_password_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.top() instanceof JuvenileChangeStateActivity);
    }

    @Test
    public void teenPasswordIsChanged() throws Exception {
        openTeenModeState("juvenile_change");
        turnOn("1357");
        leaveHallForState();
        assertTrue(tap(R.id.tv_juvenile_mode_change_password));
        assertTrue(reached(JuvenileChangePasswordActivity.class));
        enter("1357");
        assertTrue(driver.runUntil(d -> text(R.string.juvenile_input_new_password).equals(
                ((android.widget.TextView) d.top().findViewById(R.id.tv_juvenile_state)).getText().toString()), 10000));
        enter("2468");
        enter("2468");
        assertTrue(driver.runUntil(d -> text(R.string.juvenile_change_password_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the new password now turns the mode off
        driver.settle(600, 3000);
        if (!(driver.top() instanceof JuvenileStateActivity)) {
            assertTrue(reached(JuvenileStateActivity.class));
        }
        openChangeState();
        enter("2468");
        assertTrue("home not reached: " + driver.top(), reached(HomeActivity.class));
    }

    /** Enter pressed after the old password sends it again: every answer only verifies, the page asks for the new one. */
    @Test
    public void enterAfterTheOldPasswordStillAsksForTheNewOne() throws Exception {
        openTeenModeState("juvenile_enter");
        turnOn("1593");
        leaveHallForState();
        assertTrue(tap(R.id.tv_juvenile_mode_change_password));
        assertTrue(reached(JuvenileChangePasswordActivity.class));
        driver.settle(300, 3000);
        EditText box = driver.top().findViewById(R.id.et_content);
        box.setText("1593");
        box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        driver.settle(1000, 5000);
        assertTrue("left: " + driver.top(), driver.top() instanceof JuvenileChangePasswordActivity);
        assertEquals(text(R.string.juvenile_input_new_password),
                ((android.widget.TextView) driver.top().findViewById(R.id.tv_juvenile_state)).getText().toString());
    }

    @Test
    public void forgottenTeenPasswordPageOpens() throws Exception {
        openTeenModeState("juvenile_forget");
        turnOn("9753");
        leaveHallForState();
        openChangeState();
        assertTrue(tap(R.id.tv_forget_password));
        assertTrue(reached(JuvenileForgetPasswordActivity.class));
        assertTrue(driver.texts().contains(text(R.string.juvenile_forget_password_title)));
    }

    /** Sets the phone's time zone so that its clock shows {@code hour} o'clock now; returns the zone it had. */
    private static java.util.TimeZone phoneClockAt(int hour) {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset)));
        return zone;
    }

    private static int usedMinutes(int uid) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("juvenile", android.content.Context.MODE_PRIVATE)
                .getInt("juvenile_period_" + uid, -1);
    }

    /**
     * The teen hall counts the minutes used today (kept per user on the phone) and stops at the
     * day's limit, 40 minutes by the server's constants: with 39 used, the first minute counted
     * brings the limit dialog, and the teen password clears it. The phone's time zone puts its
     * clock at noon, inside the hall's hours (6 to 22 o'clock), whenever the test runs.
     */
    @Test
    public void dailyMinuteLimitStopsTheTeenHallUntilThePassword() throws Exception {
        java.util.TimeZone zone = phoneClockAt(12);
        try {
            openTeenModeState("juvenile_limit");
            int uid = server.store().findAccount("juvenile_limit").uid;
            // 39 of today's minutes used earlier, as JuvenileTimeStore keeps them
            RuntimeEnvironment.getApplication().getSharedPreferences("juvenile", android.content.Context.MODE_PRIVATE).edit()
                    .putString("time_limit_dialog_" + uid, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
                    .putInt("juvenile_period_" + uid, 39).commit();
            turnOn("4826");
            String prompt = String.format(text(R.string.juvenile_time_limit_prompt), 40);
            assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains(prompt), 10000));
            assertEquals(40, usedMinutes(uid));
            assertTrue(tap(R.id.tv_action));
            assertTrue(reached(JuvenileChangePasswordActivity.class));
            enter("4826");
            assertTrue(reached(JuvenileHallActivity.class));
            // the day's count starts again and the hall counts on
            assertTrue("minutes: " + usedMinutes(uid), driver.runUntil(d -> usedMinutes(uid) == 1, 10000));
            assertTrue(driver.texts().toString(), !driver.texts().contains(prompt));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** At 23 o'clock, outside the hall's hours (6 to 22 by the server's constants), the hall closes with a dialog. */
    @Test
    public void teenHallIsClosedAtNight() throws Exception {
        java.util.TimeZone zone = phoneClockAt(23);
        try {
            openTeenModeState("juvenile_night");
            turnOn("3692");
            String prompt = String.format(text(R.string.juvenile_close_prompt), 22, 6);
            // the dialog comes 300 ms after the hall shows
            assertTrue(driver.texts().toString(), driver.waitFor(d -> d.texts().contains(prompt), 10000));
            assertTrue(tap(R.id.tv_action));
            assertTrue(reached(JuvenileStateActivity.class));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
