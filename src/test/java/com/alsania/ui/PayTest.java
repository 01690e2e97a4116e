package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.alsania.ui.WebScreenTest.page;
import static com.alsania.ui.WebScreenTest.pageView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.alsania.pay.ShopPage;
import com.alsania.show.rsparser.DefaultResourceProvider;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * Payments started from web pages: the H5 recharge store's in-page pay link and its
 * exchange button, and a sale offer (showself://recharge/key) paid through PayManager. Billing
 * stays unpaid unless the test itself says the payer paid. The browser engine is the device's:
 * the tests stand in for it by asking the screen's own web view client, as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends StoreScreenTest {

    @Before
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    @After
    public void closeScreens() {
        PayTask.setPaidForTest(false);
        System.clearProperty("showself.recharge.h5");
        driver.close();
        // the next start fetches the site's tables again, with the H5 store off
        DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
    }

    private Activity open(Intent intent, Class<?> screen) throws Exception {
        driver.top().startActivity(intent);
        assertTrue(screen.getSimpleName() + " not reached", reached(screen));
        return driver.top();
    }

    /** The page follows a link: the screen's web view client decides what it does. */
    private static void follow(Activity screen, String link) {
        android.webkit.WebView view = pageView(screen.getWindow().getDecorView());
        assertNotNull("no web view", view);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    /** Signs in with the H5 store switched on: the site's resource table says so (showself.recharge.h5). */
    private Store.User signInWithH5Store(String account) throws Exception {
        System.setProperty("showself.recharge.h5", "true");
        // a fresh start has no resource tables yet: an earlier test in this JVM left the site's
        // tables in memory under the server's version, and the app would not fetch them again
        DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
        return signIn(account);
    }

    /** Opens recharge from the own card's coin row: with the H5 store on, the H5 store. */
    private Activity openH5Store() throws Exception {
        // the "我的" tab, then its coin row (a tap within 500 ms of the last one is dropped)
        assertTrue("recharge not opened from the card", driver.waitFor(d -> {
            if (!(d.top() instanceof HomeActivity)) {
                return true;
            }
            if (!d.tap(R.id.rl_coin)) {
                d.tap(R.id.home_bottom_tab5);
            }
            return false;
        }, 10000));
        assertTrue(reached(HtmlProductsActivity.class));
        return driver.top();
    }

    @Test
    public void h5StoreReloadsAfterAPaidInPagePayment() throws Exception {
        Store.User user = signInWithH5Store("pay_h5");
        Activity store = openH5Store();
        String storePage = page(store).getLastLoadedUrl();
        assertTrue(storePage, storePage.startsWith(server.url() + "/pay/store.html?half=0&activity="));
        follow(store, server.url() + "/pay/item.html");
        assertEquals(server.url() + "/pay/item.html", page(store).getLastLoadedUrl());
        // the page's pay block: Alipay (116) for product 12; this payer pays
        PayTask.setPaidForTest(true);
        String pay = "{\"type\":116,\"spend\":50,\"productIdObj\":[{\"type\":131,\"productId\":13},"
                + "{\"type\":116,\"productId\":12}]}";
        String encoded = Base64.encodeToString(pay.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertFalse(encoded, encoded.contains("/"));
        follow(store, "showself://appPay/" + encoded);
        assertTrue("the store page was not reloaded",
                driver.waitFor(d -> storePage.equals(page(store).getLastLoadedUrl()), 10000));
        // Alipay told the site: product 12's 5000 coins are in the wallet
        assertEquals(5000, wallet(user).money);
    }

    @Test
    public void h5StoreExchangeButtonOpensTheExchangeWithTheBalances() throws Exception {
        Store.User user = signInWithH5Store("pay_h5_convert");
        wallet(user).diamond = 150;
        openH5Store();
        // the button opens the exchange once the balances have loaded
        assertTrue(driver.waitFor(d -> {
            if (d.top() instanceof ConvertActivity) {
                return true;
            }
            d.tap(R.id.tv_nav_right);
            return false;
        }, 10000));
        assertTrue(driver.texts().toString(), shows("我的秀钻：150"));
    }

    @Test
    public void saleOfferIsPaidWithAlipayAndLeftUnpaid() throws Exception {
        signIn("pay_sale");
        Intent intent = new Intent(driver.top(), HtmlDisplayActivity.class);
        intent.putExtra("title", "首充");
        intent.putExtra("url", server.url() + "/activity/first.html");
        Activity page = open(intent, HtmlDisplayActivity.class);
        follow(page, "showself://recharge/first_charge");
        assertTrue(driver.texts().toString(), shows("首充礼包：6元得600秀币"));
        assertTrue(driver.texts().contains("6.0元"));
        assertTrue(driver.texts().contains("600秀币"));
        assertTrue(driver.tap(R.id.ll_alipay));
        // the Alipay stand-in answers unpaid (the payer left the payment)
        assertTrue(toasted("取消支付"));
        assertEquals(0, wallet(server.store().findAccount("pay_sale")).money);
    }

    @Test
    public void shopPageHandsItsOrderToAlipayAndShowsTheOrderLeftUnpaid() throws Exception {
        signIn("pay_shop");
        // nothing in the tree opens the shop yet: opened as its owner (a room) would
        String url = server.url() + "/shop/index.html?from=room";
        ShopPage shop = new ShopPage(driver.top(), "0");
        shop.setUrl(url);
        shop.open();
        driver.step();
        assertNotNull("no shop page", ScreenDriver.dialog());
        android.webkit.WebView view = pageView(ScreenDriver.dialog().getWindow().getDecorView());
        assertNotNull("no web view", view);
        String shown = shadowOf(view).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith(url + "&roomid=0&activity="));
        // the page's pay link: Alipay (1) with the order the shop's server signed
        String pay = "{\"orderId\":\"SO77\",\"alipayMsg\":\"app_id=stub&out_trade_no=SO77\"}";
        String encoded = Base64.encodeToString(pay.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "showself://appPay/1/" + encoded);
        assertTrue(toasted("支付已取消"));
        assertTrue(driver.waitFor(d -> shadowOf(view).getLastLoadedUrl().contains("orderDetails?out_trade_no=SO77&payChannel=2"), 5000));
    }
}
