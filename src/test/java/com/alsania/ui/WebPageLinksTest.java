package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alsania.domain.UserInfo;
import com.alsania.ui.activity.DialogH5Activity;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * The links a web page opens with showself://: another page, the bound phone and ID
 * check saved to the account, a recharge offer, sharing, and the pushed poster page with its
 * countdown. The browser engine is the device's: the tests stand in for it by asking the screen's
 * own web view client, as the page's link would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageLinksTest extends WebScreenTest {

    /** The page follows a link: the screen's web view client decides, as on the device. */
    private void follow(Activity screen, String link) {
        android.webkit.WebView view = pageView(screen.getWindow().getDecorView());
        // The client must return true, claiming the link instead of leaving it to the view to
        // load; a false result fails the test here, before any check of what the link did.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        // One driver step runs what the link set going before the caller checks the outcome.
        driver.step();
    }

    @Test
    public void aShowselfLinkThePageOpensShowsAnotherPage() throws Exception {
        Activity help = open(page(HtmlDisplayActivity.class, "帮助", "/help/index.html"), HtmlDisplayActivity.class);
        String faq = server.url() + "/help/faq.html";
        // The target URL is encoded so that its colon and slashes stay inside the single segment
        // after the title.
        follow(help, "showself://webview/常见问题/" + URLEncoder.encode(faq, "UTF-8"));
        // Comparing with help excludes the screen that followed the link, so only a second
        // HtmlDisplayActivity on top counts.
        assertTrue("no second page", driver.runUntil(d -> d.top() != help && d.top() instanceof HtmlDisplayActivity, 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains("常见问题"));
        String loaded = page(driver.top()).getLastLoadedUrl();
        // The screen appends a query starting "?activity=" to the URL it loads, so only that
        // prefix is fixed.
        assertTrue(loaded, loaded.startsWith(faq + "?activity="));
    }

    @Test
    public void theBoundPhoneIsSavedToTheAccount() throws Exception {
        driver.startSignedIn(server.store(), "web_phone");
        Activity bind = open(page(HtmlDisplayActivity.class, "绑定手机", "/bind/phone.html"), HtmlDisplayActivity.class);
        // The number is the link's last segment.
        follow(bind, "showself://bindPhone/13912345678");
        // The user is read back from preferences through the screen as context, so this checks
        // what was saved, not what is on screen.
        UserInfo user = PrefsHelper.loadLoginUser(bind);
        assertEquals("13912345678", user.getPhone());
        assertEquals(1, user.getPhoneBindState());
        // Binding a phone leaves the page open, unlike a passed ID check.
        assertFalse(bind.isFinishing());
    }

    /** Signed in, the ID check page (实名认证) in that screen, with that bind state. */
    private Activity openIdCheck(String account, Class<?> screen, int bindState) throws Exception {
        driver.startSignedIn(server.store(), account);
        Intent intent = page(screen, "实名认证", "/bind/idcard.html");
        // The bind state travels as an extra in the intent the screen is created from, so it is
        // set before open.
        intent.putExtra("bindState", bindState);
        return open(intent, screen);
    }

    @Test
    public void aPassedIdCheckGoesBackHome() throws Exception {
        Activity bind = openIdCheck("web_idcheck", HtmlDisplayActivity.class, 2);
        // Last segment 1 here: the screen finishes, home is reached and the account reads "已认证";
        // with 0, in the minor test, it reads "未认证" and the screen stays until closed.
        follow(bind, "showself://bindIdCheck/1");
        assertTrue(bind.isFinishing());
        assertTrue("home not reached", reached(HomeActivity.class));
        assertEquals("已认证", PrefsHelper.loadLoginUser(bind).getAuthStateText());
    }

    @Test
    public void aMinorsIdCheckOpensTeenModeOnLeaving() throws Exception {
        // The minor case uses the single-top screen with bind state 1.
        Activity bind = openIdCheck("web_minor", HtmlDisplaySingleTopActivity.class, 1);
        follow(bind, "showself://bindIdCheck/0");
        assertEquals("未认证", PrefsHelper.loadLoginUser(bind).getAuthStateText());
        assertTrue(driver.tap(R.id.iv_close));
        assertTrue("teen mode not opened", reached(JuvenileHallActivity.class));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void aRechargeLinkOffersTheSale() throws Exception {
        driver.startSignedIn(server.store(), "web_sale");
        Activity offer = open(page(HtmlDisplayActivity.class, "首充", "/sale/first.html"), HtmlDisplayActivity.class);
        follow(offer, "showself://recharge/first_charge");
        // The offer text is polled for up to 10 s because it may appear after the link returns.
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("首充礼包：6元得600秀币"), 10000));
    }

    @Test
    public void aRechargeLinkWithoutASaleOpensTheRechargeScreen() throws Exception {
        driver.startSignedIn(server.store(), "web_recharge");
        Activity offer = open(page(HtmlDisplayActivity.class, "充值", "/sale/first.html"), HtmlDisplayActivity.class);
        // Without the "first_charge" segment the link leads to the recharge hub instead of the
        // sale.
        follow(offer, "showself://recharge");
        assertTrue("recharge screen not reached", reached(ProductsActivity.class));
    }

    /** The poster page the site pushes (message 1006) with its links to recharge and to free gold. */
    private Activity pushedPoster(String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        // The message carries only "ref", the poster page's URL; the countdown test adds the
        // countdown fields.
        JSONObject msg = new JSONObject().put("ref", server.url() + "/poster/today.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogH5Activity.class);
        // The flag is set here whatever context open ends up starting the intent from.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg.toString());
        return open(intent, DialogH5Activity.class);
    }

    @Test
    public void thePushedPostersRechargeLinkOpensTheRechargeScreen() throws Exception {
        follow(pushedPoster("web_poster_recharge"), "showself://recharge/first_charge");
        assertTrue("recharge screen not reached", reached(ProductsActivity.class));
    }

    @Test
    public void thePushedPostersFreeGoldLinkOpensTheRechargeScreen() throws Exception {
        // The free gold link leads to the same recharge hub as the recharge link.
        follow(pushedPoster("web_poster_gold"), "showself://getgold/free");
        assertTrue("recharge screen not reached", reached(ProductsActivity.class));
    }

    @Test
    public void sharingWithoutWeChatSaysSo() throws Exception {
        Intent intent = page(HtmlDisplayActivity.class, "活动", "/event/index.html");
        // showShare puts the "分享" entry in the title bar, which the next lines check and tap.
        intent.putExtra("showShare", true);
        open(intent, HtmlDisplayActivity.class);
        assertTrue(driver.texts().contains("分享"));
        assertTrue(driver.tap(R.id.tv_nav_right));
        assertTrue(driver.tap(R.id.iv_share_wx_friend));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushedPosterCanBeClosedOnlyAfterItsCountdown() throws Exception {
        long now = System.currentTimeMillis();
        // expire is in seconds and sysdateline in milliseconds: with now = 10,500 ms, expire is 10
        // + 3 = 13 s, about three seconds ahead.
        JSONObject msg = new JSONObject().put("ref", server.url() + "/poster/today.html")
                .put("countDown", true).put("expire", now / 1000 + 3).put("sysdateline", now);
        // as ShowselfService starts it for a pushed message of type 1006
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogH5Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg.toString());
        Activity poster = open(intent, DialogH5Activity.class);
        String loaded = page(poster).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.url() + "/poster/today.html?activity="));
        View close = poster.findViewById(R.id.iv_close);
        // While the countdown runs the close button is hidden.
        assertFalse(close.isShown());
        // back does nothing while the countdown runs
        poster.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key is also refused until the countdown ends.
        assertFalse(poster.isFinishing());
        // 4000 ms is longer than the three second countdown, so the close button must show
        // afterwards.
        ScreenDriver.later(4000);
        assertTrue(close.isShown());
        assertTrue(driver.tap(R.id.iv_close));
        assertTrue(poster.isFinishing());
    }

    @Test
    public void theServiceCentrePageDialsItsNumber() throws Exception {
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The SIM state is set to ready before the screen opens, so the dial test runs with a
        // ready SIM.
        shadowOf(phone).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        Activity centre = open(page(ServiceCenterActivity.class, "客服中心", "/service/center.html"), ServiceCenterActivity.class);
        // The bridge is the object the screen registered under the name "showself", as the page's
        // script would reach it.
        Object bridge = page(centre).getJavascriptInterface("showself");
        // the page's script calls showself.startTel(...)
        java.lang.reflect.Method startTel = bridge.getClass().getMethod("startTel", String.class);
        startTel.setAccessible(true);
        // The spaces around the number are passed on purpose: the expected "tel:4008001234" shows
        // they are trimmed.
        startTel.invoke(bridge, " 4008001234 ");
        // The application records started intents; this takes the next one, which must be the
        // dial.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing dialled", dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void aStartPerformLinkAsksForCameraAndMicrophoneThenLeavesForTheStage() throws Exception {
        driver.startSignedIn(server.store(), "web_perform");
        Activity page = open(page(HtmlDisplayActivity.class, "开播", "/live/start.html"), HtmlDisplayActivity.class);
        follow(page, "showself://startPerform/1");
        // allowPermissionRequest serves as the poll, so the test passes once it returns true
        // within 5 s; the page is then expected to finish within 10 s.
        assertTrue("no permission request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue(driver.runUntil(d -> page.isFinishing(), 10000));
    }
}
