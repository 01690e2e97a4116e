package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alsania.utils.pay.RechargeLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Recharge, signed in against the server stand-in: the recharge hub and its channels
 * (a phone card, Alipay, WeChat, a bank card) and the diamond exchange, from the hub and from the
 * own card. Billing stays unpaid unless a test says the payer paid.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRechargeTest extends StoreScreenTest {

    @Before
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    @After
    public void unpaidAgain() {
        PayTask.setPaidForTest(false);
    }

    /** Taps the recharge hub's row of one payment type (the row's button carries the type). */
    private boolean tapChannel(int type) throws Exception {
        return driver.waitFor(d -> {
            View row = Views.find(d.top().getWindow().getDecorView(), View.class,
                    v -> Integer.valueOf(type).equals(v.getTag()) && v.isShown());
            if (row == null) {
                return false;
            }
            row.performClick();
            return true;
        }, 10000);
    }

    /** Picks an item of the list dialog the screen opened. */
    private boolean pickItem(int index) throws Exception {
        return prompted(dialog -> {
            if (dialog.getListView() == null) {
                return false;
            }
            shadowOf(dialog).clickOnItem(index);
            return true;
        }, 10000);
    }

    private void type(int viewId, String text) {
        ((EditText) driver.top().findViewById(viewId)).setText(text);
    }

    private Store.User openHub(String account, int money, int diamond) throws Exception {
        Store.User user = signIn(account);
        wallet(user).money = money;
        wallet(user).diamond = diamond;
        RechargeLauncher.openRecharge(driver.top());
        assertTrue("recharge hub not reached", reached(ProductsActivity.class));
        return user;
    }

    @Test
    public void rechargeHubShowsBalancesAndChannels() throws Exception {
        openHub("store_hub", 1234, 56);
        assertTrue(driver.texts().toString(), shows("我的秀币：1234"));
        assertTrue(driver.texts().toString(), shows("我的秀钻：56"));
        assertTrue(driver.texts().toString(), shows("支付宝充值"));
        assertTrue(driver.texts().toString(), shows("充值遇到问题请联系客服QQ：800001234"));
    }

    /** The phone card channel: the first amount, the card's number and its password, submitted. */
    private void submitPhoneCard(String account, String cardNumber) throws Exception {
        openHub(account, 0, 0);
        assertTrue(tapChannel(103));
        assertTrue(reached(RechargeActivity.class));
        assertTrue("no amount list", pickItem(0));
        type(R.id.et_recharge_cardnum_yidong, cardNumber);
        type(R.id.et_recharge_pw_yidong, "123456789012345678");
        assertTrue(driver.tap(R.id.btn_nav_right));
    }

    @Test
    public void phoneCardIsSubmittedAndItsResultShown() throws Exception {
        submitPhoneCard("store_card", "12345678901234567");
        // the card stand-in takes no card as paid: the server's answer is shown
        assertTrue("no result", prompted(dialog -> "充值失败：充值卡无效".equals(shadowOf(dialog).getMessage().toString()), 15000));
    }

    @Test
    public void cardNumberOfTheWrongLengthIsRefused() throws Exception {
        submitPhoneCard("store_card_short", "1234567890123456");
        assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPaymentLeftUnpaidSaysSo() throws Exception {
        openHub("store_alipay", 0, 0);
        assertTrue(tapChannel(116));
        assertTrue(reached(AliRechargeActivity.class));
        assertTrue(pickItem(1));
        assertTrue(shows("50元"));
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(toasted("支付失败"));
    }

    @Test
    public void alipayPaymentPaidBringsTheCoins() throws Exception {
        Store.User user = openHub("store_alipay_paid", 0, 0);
        assertTrue(tapChannel(116));
        assertTrue(reached(AliRechargeActivity.class));
        assertTrue(pickItem(1));
        // this payer pays the 50 yuan: Alipay tells the site, which credits 5000 coins
        PayTask.setPaidForTest(true);
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue("not credited", driver.waitFor(d -> wallet(user).money == 5000, 10000));
        driver.settle(300, 2000);
        assertFalse("支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // back to the home screen, then recharge again: the hub shows the coins
        assertTrue(driver.tap(R.id.btn_nav_left));
        assertTrue(reached(ProductsActivity.class));
        assertTrue(driver.tap(R.id.btn_nav_left));
        assertTrue(reached(HomeActivity.class));
        RechargeLauncher.openRecharge(driver.top());
        assertTrue(reached(ProductsActivity.class));
        assertTrue(driver.texts().toString(), shows("我的秀币：5000"));
    }

    @Test
    public void theOwnCardsDiamondsAreExchanged() throws Exception {
        Store.User user = signIn("store_card_diamonds");
        wallet(user).money = 5;
        wallet(user).diamond = 150;
        // the "我的" tab: the own card shows the wallet's diamonds, and its row opens the exchange
        // (a tab tap within 500 ms of the last tap is dropped: taps are repeated until it shows)
        assertTrue("own card not loaded", driver.waitFor(d -> {
            TextView diamonds = d.top().findViewById(R.id.tv_diamond);
            if (diamonds == null || !diamonds.isShown()) {
                d.tap(R.id.home_bottom_tab5);
                return false;
            }
            return "150".contentEquals(diamonds.getText());
        }, 10000));
        assertTrue(driver.tap(R.id.rl_diamond));
        assertTrue(reached(ConvertActivity.class));
        assertTrue(driver.texts().toString(), shows("我的秀钻：150"));
        assertTrue(driver.tap(R.id.bt_action));
        assertTrue(toasted("兑换成功，获得100秀币"));
        assertTrue(shows("我的秀钻：140"));
    }

    @Test
    public void wechatRechargeNeedsTheWechatApp() throws Exception {
        openHub("store_wechat", 0, 0);
        assertTrue(tapChannel(131));
        assertTrue(toasted("您还没有安装微信"));
    }

    @Test
    public void diamondsAreExchangedForCoins() throws Exception {
        openHub("store_convert", 5, 150);
        assertTrue(shows("我的秀钻：150"));
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(reached(ConvertActivity.class));
        assertTrue(driver.tap(R.id.bt_action));
        assertTrue(toasted("兑换成功，获得100秀币"));
        assertTrue(driver.texts().toString(), shows("我的秀币：105"));
        assertTrue(shows("我的秀钻：140"));
    }

    @Test
    public void bankCardRechargeOpensTheOrdersPayPage() throws Exception {
        openHub("store_bank", 0, 0);
        assertTrue(tapChannel(121));
        assertTrue(reached(YBDepositPayActivity.class));
        assertTrue(driver.waitFor(d -> d.tap(R.id.tv_recharge_type2_amount) && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        assertTrue(pickItem(0));
        assertTrue(shows("10元"));
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(reached(HtmlDisplayActivity.class));
        String url = driver.top().getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(server.url() + "/pay/yeepay.html?orderId="));
    }
}
