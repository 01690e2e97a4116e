package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Network diagnosis from the settings: once the phone-state permission is allowed, the screen
 * fetches the list of addresses from the picture host, resolves and connects to each, and shows
 * the lines and "诊断完成"; the result can then be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnosisTest extends ScreenTest {

    @Test
    public void diagnosisConnectsToTheServersAddresses() throws Exception {
        driver.startSignedIn(server.store(), "home7_netdiag");
        driver.settle(600, 3000);
        assertTrue(driver.tap(R.id.home_bottom_tab5));
        assertTrue("me tab has no nav icon", driver.runUntil(d -> d.tap(R.id.iv_nav_left), 10000));
        assertTrue(driver.runUntil(d -> d.top() instanceof FragmentContainerActivity, 20000));
        driver.settle(600, 3000);
        assertTrue(driver.tap(R.id.setting_network_diagnosis));
        assertTrue("no permission asked", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue("diagnosis not reached: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof NetWorkDiagnosisActivity, 10000));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("诊断完成"), 20000));
        String result = ((TextView) driver.top().findViewById(R.id.tv_result)).getText().toString();
        String port = ":" + server.port() + " ";
        // the picture host's list (the API base first), not the fallback of the two base addresses
        assertTrue(result, result.indexOf("开始诊断：" + server.url() + "/inf\n") >= 0
                && result.indexOf("开始诊断：" + server.url() + "/inf\n") < result.indexOf("开始诊断：" + server.url() + "\n"));
        assertTrue(result, result.contains("连接 127.0.0.1" + port + "第1次 ") && !result.contains("失败"));
        // the result is copied for the user to send on
        assertTrue(driver.tap(R.id.tv_nav_right));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) driver.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
