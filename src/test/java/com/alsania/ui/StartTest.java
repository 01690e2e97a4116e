/*
 * Drives the app from launch through its first-run prompts and checks where the start lands for
 * three cases: no account stored, a stored account the server accepts, and one it refuses. Each
 * test uses the inherited driver and server.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsania.ui.login.LoginListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: the manifest's launcher screen, the first-run prompts, the automatic
 * sign-in against the server stand-in, and the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends PacedScreenTest {

    @Test
    public void nobodySignedInReachesTheLoginList() throws Exception {
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        // The expected label comes from the app's own string resources, and a failure prints every
        // shown text.
        assertTrue(driver.texts().toString(), driver.texts().contains(
                RuntimeEnvironment.getApplication().getString(R.string.login_list_login)));
    }

    @Test
    public void storedAccountSignsInAndReachesHome() throws Exception {
        // The five tab labels of the home screen prove the sign-in went through.
        driver.startSignedIn(server.store(), "start_home");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(
                java.util.Arrays.asList("大厅", "广场", "发现", "消息", "我的")));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        // The account is stored before launch so the automatic sign-in uses it, and the server's
        // refusal text should appear as the latest toast.
        ScreenDriver.storeAccount(server.store(), "start_refused", "wrong1", "secret1");
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
