package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page screens: pages of this machine's server stand-in shown in the X5 and
 * the system web views, a showself:// link the page opens, and the customer service page's
 * script bridge. The browser engine is the device's: the tests stand in for it by asking the
 * screen's own web view client and bridge, as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends WebScreenTest {

    @Test
    public void pageIsShownAndItsExitLinkClosesIt() throws Exception {
        String url = server.url() + "/help/index.html";
        Intent intent = page(HtmlDisplayActivity.class, "帮助", "/help/index.html");
        intent.putExtra("displayTitle", true);
        Activity screen = open(intent, HtmlDisplayActivity.class);
        assertTrue(driver.texts().contains("帮助"));
        ShadowWebView page = page(screen);
        String loaded = page.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?activity="));
        assertTrue(loaded, loaded.contains("&version="));
        // the page follows its link "showself://webview/exit"
        android.webkit.WebView view = pageView(screen.getWindow().getDecorView());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "showself://webview/exit"));
        driver.step();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void termsPageIsShownInTheSystemWebView() throws Exception {
        String url = server.url() + "/agreement/user.html";
        Activity screen = open(page(HtmlDisplayNativeActivity.class, "用户协议", "/agreement/user.html"), HtmlDisplayNativeActivity.class);
        assertTrue(driver.texts().contains("用户协议"));
        assertTrue(page(screen).getLastLoadedUrl(), page(screen).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void singleTopPageOpensWithItsTitle() throws Exception {
        String url = server.url() + "/card/bind.html";
        Intent intent = page(HtmlDisplaySingleTopActivity.class, "实名认证", "/card/bind.html");
        intent.putExtra("bindState", 1);
        Activity screen = open(intent, HtmlDisplaySingleTopActivity.class);
        assertTrue(driver.texts().contains("实名认证"));
        assertTrue(page(screen).getLastLoadedUrl(), page(screen).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void serviceCenterPageCanAskForQqChat() throws Exception {
        Activity screen = open(page(ServiceCenterActivity.class, "客服中心", "/service/center.html"), ServiceCenterActivity.class);
        Object bridge = page(screen).getJavascriptInterface("showself");
        assertNotNull("no script bridge", bridge);
        // the page's script calls showself.startQQ(...): no QQ on this device
        java.lang.reflect.Method startQQ = bridge.getClass().getMethod("startQQ", String.class);
        startQQ.setAccessible(true);
        startQQ.invoke(bridge, "800001234");
        driver.step();
        assertEquals("您还没有安装QQ，请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }
}
