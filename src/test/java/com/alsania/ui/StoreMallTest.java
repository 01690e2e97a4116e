package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.GoodsInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.provider.ImageUrlProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.Store;
import stubserver.StorePaths;

/**
 * The mall, signed in against the server stand-in: buying props and VIP with coins,
 * too few coins leading to a recharge, my props, the gift auction, the VIP tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMallTest extends StoreScreenTest {

    private ServiceController<ShowselfService> service;

    /** Opens the prop's detail page, as the mall's card does, and taps its buy button. */
    private void buyFromDetail(String prop) throws Exception {
        Intent intent = new Intent(driver.top(), StorePropDetialActivity.class);
        intent.putExtra("prop", GoodsInfo.fromJson(prop));
        driver.top().startActivity(intent);
        assertTrue(reached(StorePropDetialActivity.class));
        assertTrue(driver.tap(R.id.btn_buy));
    }

    /** Taps the shown text's nearest view that takes taps (a tab, a card of the list). */
    private boolean tapText(String text) {
        List<TextView> found = Views.findAll(driver.top().getWindow().getDecorView(), TextView.class,
                shown -> shown.isShown() && text.contentEquals(shown.getText()));
        for (TextView shown : found) {
            View view = Views.clickable(shown);
            if (view != null) {
                view.performClick();
                driver.step();
                return true;
            }
        }
        return false;
    }

    /**
     * A user's pause between two taps: the store's buttons drop a tap that comes less than half a
     * second after the one before (Utils.isFastDoubleClick, on the wall clock).
     */
    private void pause() throws Exception {
        long start = System.currentTimeMillis();
        driver.runUntil(d -> System.currentTimeMillis() - start >= 600, 2000);
    }

    /** Taps the prompt's positive button, a moment after it shows (the user reads it). */
    private boolean confirm() throws Exception {
        pause();
        return prompted(dialog -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return true;
        }, 10000);
    }

    /** Signs in as account with coins and opens the store. */
    private Store.User storeOpened(String account, int coins) throws Exception {
        Store.User user = signIn(account);
        wallet(user).money = coins;
        ActivityLauncher.openStore(driver.top(), false);
        assertTrue(reached(StoreActivity.class));
        return user;
    }

    /** Buys what the shown dialog offers, a moment after it shows, and confirms the prompt. */
    private void buyShown() throws Exception {
        pause();
        assertTrue(driver.tap(R.id.bt_buy));
        assertTrue(confirm());
        assertTrue(toasted("购买成功"));
    }

    @Test
    public void mallSellsAPropFromItsPropTab() throws Exception {
        Store.User user = storeOpened("store_mall", 777);
        assertTrue(driver.texts().toString(), shows("777"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("座驾", "靓号", "VIP", "守护", "道具")));
        assertTrue(tapText("道具"));
        assertTrue(driver.texts().toString(), driver.waitFor(d -> tapText("小喇叭"), 10000));
        assertTrue(shows("500秀币"));
        buyShown();
        assertEquals(277, wallet(user).money);
        assertTrue(shows("277"));
    }

    /** The system rebuilds the store (a configuration change): it shows again, with the balance. */
    @Test
    public void storeRebuiltByTheSystemShowsAgain() throws Exception {
        storeOpened("store_rebuilt", 777);
        assertTrue(driver.texts().toString(), shows("777") && tapText("道具"));
        driver.top().recreate();
        assertTrue(driver.texts().toString(), driver.waitFor(d -> d.top().isResumed() && d.texts().contains("777"), 10000));
    }

    /** The store left before its goods came: their late answer finds the store gone, and the app goes on. */
    @Test
    public void storeLeftBeforeItsGoodsCameLetsTheAppGoOn() throws Exception {
        signIn("store_left");
        stubserver.ApiServer.Handler storeInfo = server.handler("serv_getstoreinfo.php");
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        server.route("serv_getstoreinfo.php", call -> {
            asked.countDown();
            answer.await(20, java.util.concurrent.TimeUnit.SECONDS);
            try {
                return storeInfo.handle(call);
            } finally {
                answered.countDown();
            }
        });
        try {
            ActivityLauncher.openStore(driver.top(), false);
            assertTrue(reached(StoreActivity.class));
            android.app.Activity store = driver.top();
            assertTrue("goods not asked for", asked.await(10, java.util.concurrent.TimeUnit.SECONDS));
            // the user goes back before the goods come
            assertTrue(driver.tap(R.id.btn_nav_left));
            assertTrue(driver.runUntil(d -> store.isDestroyed(), 10000));
        } finally {
            answer.countDown();
            server.route("serv_getstoreinfo.php", storeInfo);
        }
        assertTrue(answered.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // the answer reaches the app; the screen the user went back to goes on
        driver.runUntil(d -> false, 2000);
        assertTrue(driver.top() instanceof HomeActivity);
    }

    /** The system rebuilds the store: each tab lists its goods again. */
    @Test
    public void storeRebuiltByTheSystemListsEachTabAgain() throws Exception {
        storeOpened("store_rebuilt_tabs", 9000);
        String[][] tabs = {{"座驾", "跑车"}, {"靓号", "靓号车牌"}, {"VIP", "1个月"}, {"守护", "黄金守护"}, {"道具", "小喇叭"}};
        // each tab seen once: the system keeps them all
        for (String[] tab : tabs) {
            assertTrue(driver.waitFor(d -> tapText(tab[0]), 10000));
            assertTrue(tab[0] + ": " + driver.texts(), shows(tab[1]));
        }
        driver.top().recreate();
        assertTrue(driver.texts().toString(), driver.waitFor(d -> d.top().isResumed() && d.texts().contains("9000"), 10000));
        for (String[] tab : tabs) {
            assertTrue(driver.waitFor(d -> tapText(tab[0]), 10000));
            assertTrue(tab[0] + " rebuilt: " + driver.texts(), shows(tab[1]));
        }
    }

    /** The text of the shown dialog's buy button, when it has a size. */
    private String buyButton() {
        TextView button = ScreenDriver.dialog().findViewById(R.id.bt_buy);
        return button.getHeight() > 0 ? String.valueOf(button.getText()) : null;
    }

    /** The 靓号 tab: a plate's dialog shows its prices and validity, and buys it. */
    @Test
    public void plateTabBuysAPlate() throws Exception {
        Store.User user = storeOpened("store_plate", 9000);
        assertTrue(driver.waitFor(d -> tapText("靓号"), 10000));
        assertTrue(driver.texts().toString(), driver.waitFor(d -> tapText("靓号车牌"), 10000));
        assertTrue(driver.texts().toString(), shows("有效期: 30天"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("价格：", "续费：", "8000秀币")));
        assertEquals("购买", buyButton());
        buyShown();
        assertEquals(1000, wallet(user).money);
        assertEquals(Integer.valueOf(1), wallet(user).props.get(601));
    }

    /** The 座驾 tab: a car not owned is bought (购买); once owned, it is renewed (续费). */
    @Test
    public void carTabBuysACarThenOffersItsRenewal() throws Exception {
        Store.User user = storeOpened("store_car", 6000);
        assertTrue(driver.texts().toString(), driver.waitFor(d -> tapText("跑车"), 10000));
        assertTrue(shows("6000秀币"));
        assertEquals("购买", buyButton());
        buyShown();
        assertEquals(0, wallet(user).money);
        // the store opened again lists the car as owned
        android.app.Activity first = driver.top();
        ActivityLauncher.openStore(first, false);
        assertTrue(driver.waitFor(d -> d.top() != first && tapText("跑车"), 10000));
        assertEquals("续费", buyButton());
    }

    @Test
    public void buyingWithTooFewCoinsOffersARecharge() throws Exception {
        Store.User user = signIn("store_poor");
        wallet(user).money = 100;
        buyFromDetail("{\"admin_pid\":302,\"name\":\"进场特效\",\"spend\":3000,\"category\":4}");
        assertTrue("no buy prompt", confirm());
        assertTrue("no recharge offer", prompted(dialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "充值".contentEquals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()), 10000));
        assertTrue(confirm());
        assertTrue(reached(ProductsActivity.class));
        assertEquals(100, wallet(user).money);
    }

    @Test
    public void propBoughtIsListedInMyPropsAndPutOn() throws Exception {
        Store.User user = signIn("store_box");
        wallet(user).money = 5000;
        buyFromDetail("{\"admin_pid\":302,\"name\":\"进场特效\",\"spend\":3000,\"category\":4}");
        assertTrue(confirm());
        assertTrue(toasted("购买成功"));
        assertEquals(2000, wallet(user).money);
        ActivityLauncher.openMyThings(driver.top());
        assertTrue(reached(MyGoodsBoxActivity.class));
        assertTrue(driver.texts().toString(), shows("进场特效"));
        // the prop's card, then "使用" in its dialog
        assertTrue(driver.tap(R.id.rl_store_item_layout1));
        assertTrue(shows("使用"));
        pause();
        assertTrue(driver.tap(R.id.bt_buy));
        assertTrue(toasted("使用成功"));
        assertTrue("not shown as worn", driver.waitFor(d -> d.top().findViewById(R.id.iv_is_using1).isShown(), 10000));
    }

    @Test
    public void auctionBidIsPlaced() throws Exception {
        Store.User owner = server.store().addUser("store_gift_owner");
        Store.User user = signIn("store_bidder");
        wallet(user).money = 1000;
        Intent intent = new Intent(driver.top(), AuctionActivity.class);
        intent.putExtra("fuid", owner.uid);
        intent.putExtra("gid", 77);
        intent.putExtra("gift_image", "");
        driver.top().startActivity(intent);
        assertTrue(reached(AuctionActivity.class));
        assertTrue(driver.texts().toString(), shows("100秀币"));
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("返回", "出价")));
        assertTrue(driver.tap(R.id.btn_buy));
        assertTrue(toasted("出价成功"));
        assertTrue(shows("110秀币"));
        assertEquals(890, wallet(user).money);
    }

    @Test
    public void vipOnlyPropLeadsToBuyingVip() throws Exception {
        Store.User user = signIn("store_vip");
        wallet(user).money = 5000;
        buyFromDetail("{\"admin_pid\":303,\"name\":\"至尊座驾\",\"spend\":20000,\"category\":4,\"vip_level\":2}");
        // the prop needs VIP: the dialog offers it
        assertTrue(prompted(dialog -> "开通VIP".contentEquals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()), 10000));
        assertTrue(confirm());
        assertTrue(reached(VIPActivity.class));
        assertTrue(driver.texts().toString(), shows("1个月"));
        assertTrue(driver.tap(R.id.tv_vip_btn_left));
        assertTrue(toasted("开通VIP成功"));
        assertEquals(2000, wallet(user).money);
        assertEquals(1, wallet(user).vip);
    }

    /** The VIP tab shows each level's texts and pictures, which the poll (ShowselfService) brought. */
    @Test
    public void vipTabShowsTheLevelsTextsAndPictures() throws Exception {
        signIn("store_vip_tab");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !ShowselfService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the start did not start ShowselfService", started);
        // the app is in the foreground: its screen is the top task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = driver.top().getComponentName();
        shadowOf((ActivityManager) driver.top().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        service = Robolectric.buildService(ShowselfService.class, started).create();
        // the provider outlives the test class: its pictures come from this class's server
        assertTrue("no poll", driver.runUntil(d -> String.valueOf(ImageUrlProvider.getInstance().getUrl(1, 0)).startsWith(server.url()), 15000));

        ActivityLauncher.openStore(driver.top(), false);
        assertTrue(reached(StoreActivity.class));
        assertTrue(driver.texts().toString(), driver.waitFor(d -> tapText("VIP"), 10000));
        assertTrue(driver.texts().toString(), shows("VIP特权"));
        assertTrue(driver.texts().contains("专属标识，可以给TA发私信，可以用VIP表情"));
        for (int picture : new int[]{R.id.iv_vip_content_vip1_icon, R.id.iv_vip_title_bg, R.id.iv_vip_btn_left}) {
            assertTrue("picture not drawn", driver.waitFor(d -> ((ImageView) d.top().findViewById(picture)).getDrawable()
                    instanceof BitmapDrawable, 10000));
        }
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void myPropDetailPutsItOnInPlaceOfTheWornOne() throws Exception {
        Store.User user = signIn("store_detail");
        synchronized (StorePaths.of(server.store())) {
            wallet(user).props.put(302, 1);
            wallet(user).props.put(501, 1);
            wallet(user).currentPid = 501;
        }
        Intent intent = new Intent(driver.top(), MyPropDetialActivity.class);
        intent.putExtra("prop", GoodsInfo.fromJson("{\"admin_pid\":302,\"name\":\"进场特效\",\"category\":4,\"valid\":30,\"unit\":\"天\"}"));
        intent.putExtra("using", "跑车");
        intent.putExtra("usingid", 501);
        driver.top().startActivity(intent);
        assertTrue(reached(MyPropDetialActivity.class));
        assertTrue(driver.tap(R.id.btn_use));
        assertTrue(prompted(dialog -> "是否替换正在使用的\"跑车\"?".contentEquals(shadowOf(dialog).getMessage()), 10000));
        assertTrue(confirm());
        assertTrue(toasted("使用成功"));
        assertTrue(shows("使用中"));
        assertEquals(302, wallet(user).currentPid);
    }

    @Test
    public void loginNoticeIsUsedOnSomeoneFollowed() throws Exception {
        Store.User friend = server.store().addUser("store_notice_friend");
        server.store().setNickname(friend, "小红");
        Store.User user = signIn("store_notice");
        synchronized (StorePaths.of(server.store())) {
            wallet(user).props.put(304, 2);
        }
        // the account follows the friend, as the follow button of the friend's card asks it
        HashMap<Object, Object> followed = ServerApi.getInstance().updateFriendship(friend.uid, 1, 0, driver.top());
        assertEquals(0, followed.get(ApiPaths.statusCodeKey));
        ActivityLauncher.openMyThings(driver.top());
        assertTrue(reached(MyGoodsBoxActivity.class));
        assertTrue(driver.texts().toString(), shows("上线提醒卡"));
        assertTrue(driver.tap(R.id.rl_store_item_layout1));
        assertTrue(reached(LoginNotifyPropDetialActivity.class));
        assertTrue(driver.texts().toString(), shows("小红"));
        assertTrue(driver.texts().contains("剩余0次"));
        assertTrue(driver.texts().contains("剩余2个"));
        assertTrue(driver.tap(R.id.btn_buy));
        assertTrue(driver.texts().toString(), shows("剩余1次"));
        assertTrue(driver.texts().contains("剩余1个"));
    }
}
