package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsania.ui.login.LoginListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.TestServer;
import stubserver.Store;

/**
 * The program's start: the manifest's launcher screen, the first-run prompts, the automatic
 * sign-in against the server stand-in, and the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ApiServer server;
    private ScreenDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newDriver() {
        driver = new ScreenDriver();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    /** A fresh install: agree to the terms, read the storage note, allow the permission. */
    private void startAndAnswerFirstRunPrompts() throws Exception {
        driver.launch();
        assertTrue("no terms dialog", driver.runUntil(d -> d.tap(R.id.tv_dialog_use), 5000));
        assertTrue("no storage note", driver.runUntil(d -> d.tap(R.id.tv_know), 5000));
        assertTrue("no permission request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
    }

    /** An account the stand-in knows, stored on the device as a previous sign-in leaves it. */
    private static void storeAccount(String account, String storedPassword, String serverPassword) {
        Store.User user = server.store().addUser(account);
        synchronized (server.store()) {
            user.password = serverPassword;
        }
        com.alsania.utils.SettingsManager settings = com.alsania.utils.SettingsManager.getInstance();
        settings.setLoginType(0);
        settings.saveAccount(0, account, storedPassword);
    }

    private boolean reached(Class<?> screen) throws Exception {
        return driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 20000);
    }

    @Test
    public void nobodySignedInReachesTheLoginList() throws Exception {
        startAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        assertTrue(driver.texts().toString(), driver.texts().contains(
                RuntimeEnvironment.getApplication().getString(R.string.login_list_login)));
    }

    @Test
    public void storedAccountSignsInAndReachesHome() throws Exception {
        storeAccount("start_home", "secret1", "secret1");
        startAndAnswerFirstRunPrompts();
        assertTrue("home not reached", reached(HomeActivity.class));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(
                java.util.Arrays.asList("大厅", "广场", "发现", "消息", "我的")));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        storeAccount("start_refused", "wrong1", "secret1");
        startAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", reached(LoginListActivity.class));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
