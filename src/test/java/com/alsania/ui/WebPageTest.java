package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page screens (issue 14): pages of this machine's server stand-in shown in the X5 and
 * the system web views, a showself:// link the page opens, and the customer service page's
 * script bridge. The browser engine is the device's: the tests stand in for it by asking the
 * screen's own web view client and bridge, as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ScreenTest {

    private Activity open(Intent intent, Class<?> screen) throws Exception {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(screen.getSimpleName() + " not reached",
                driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 20000));
        return driver.top();
    }

    /** The page view inside the screen (the system web view, also inside X5's stand-in). */
    private static android.webkit.WebView pageView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = pageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ShadowWebView page(Activity activity) {
        android.webkit.WebView view = pageView(activity.getWindow().getDecorView());
        assertNotNull("no web view", view);
        return shadowOf(view);
    }

    @Test
    public void pageIsShownAndItsExitLinkClosesIt() throws Exception {
        String url = server.url() + "/help/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplayActivity.class);
        intent.putExtra("title", "帮助");
        intent.putExtra("url", url);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplayNativeActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", url);
        Activity screen = open(intent, HtmlDisplayNativeActivity.class);
        assertTrue(driver.texts().contains("用户协议"));
        assertTrue(page(screen).getLastLoadedUrl(), page(screen).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void singleTopPageOpensWithItsTitle() throws Exception {
        String url = server.url() + "/card/bind.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplaySingleTopActivity.class);
        intent.putExtra("title", "实名认证");
        intent.putExtra("url", url);
        intent.putExtra("bindState", 1);
        Activity screen = open(intent, HtmlDisplaySingleTopActivity.class);
        assertTrue(driver.texts().contains("实名认证"));
        assertTrue(page(screen).getLastLoadedUrl(), page(screen).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void serviceCenterPageCanAskForQqChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCenterActivity.class);
        intent.putExtra("title", "客服中心");
        intent.putExtra("url", server.url() + "/service/center.html");
        Activity screen = open(intent, ServiceCenterActivity.class);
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
