package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.activity.card.CardMedalMoreActivity;

import java.util.ArrayList;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ProfilePaths;
import stubserver.RoomBoxPaths;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The lists behind the own card's privilege rows and links (car numbers, guards, managed rooms,
 * medals), each opened as the card opens it, and the plate list, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPropListsTest extends PacedScreenTest {

    /** The store's "靓号车牌" (plates shelf, 8000 coins). */
    private static final int PLATE = 601;

    /** Signs in with {@code coins} and earlier purchases in the store, and shows the own card. */
    private Store.User ownCard(String account, int coins, int... bought) throws Exception {
        return ownCard(account, coins, uid -> { }, bought);
    }

    /** The same, with {@code before} done for the account before its card is opened. */
    private Store.User ownCard(String account, int coins, IntConsumer before, int... bought) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        Store.User me = server.store().findAccount(account);
        StorePaths store = StorePaths.of(server.store());
        synchronized (store) {
            store.wallet(me.uid).money = coins;
        }
        for (int pid : bought) {
            assertEquals(0, ServerApi.getInstance().buyProp(pid, me.uid, me.uid, 1, -1, 0, -1, home)
                    .get(ApiPaths.statusCodeKey));
        }
        before.accept(me.uid);
        assertTrue("own card not loaded", showOwnCard("ID:  " + me.uid, 20000));
        return me;
    }

    /** The same, with a month's guard (801, 5000 coins) bought in the anchor's room. */
    private Store.User ownCardGuarding(String account, int coins, Store.User anchor) throws Exception {
        return ownCard(account, coins, uid -> assertEquals(0, ServerApi.getInstance()
                .buyProp(801, uid, anchor.uid, 1, -1, 0, -1, driver.top()).get(ApiPaths.statusCodeKey)));
    }

    /**
     * Taps a privilege row of the card until {@code screen} opens with {@code shown} on it: a row
     * tapped before the props have loaded opens the screen with an empty list, which shows its
     * empty view: that screen is closed and the row tapped again.
     */
    private Activity openRow(int rowId, Class<? extends Activity> screen, String shown) throws Exception {
        boolean opened = driver.runUntil(d -> {
            Activity top = d.top();
            if (screen.isInstance(top)) {
                if (d.texts().contains(shown)) {
                    return true;
                }
                View empty = top.findViewById(R.id.ll_empty_view_root);
                if (empty != null && empty.isShown()) {
                    top.finish();
                }
            } else {
                d.tap(rowId);
            }
            return false;
        }, 20000);
        assertTrue(screen.getSimpleName() + " not opened with " + shown + ": " + driver.top() + " " + driver.texts(), opened);
        return driver.top();
    }

    /** Lets 600 ms of wall clock pass: the renew buttons drop a tap within 500 ms of the last one. */
    private void pastFastClick() throws Exception {
        long from = System.nanoTime();
        driver.runUntil(d -> System.nanoTime() - from > 600_000_000L, 2000);
    }

    /** The renew dialog's button, then the confirmation's positive button. */
    private void renewAndConfirm(int rowButton) throws Exception {
        assertTrue(driver.tap(rowButton));
        pastFastClick();
        assertTrue("renew dialog not shown", driver.tap(R.id.bt_buy));
        assertTrue("no confirmation", driver.runUntil(d -> ScreenDriver.dialog() instanceof AlertDialog, 3000));
        pastFastClick();
        ((AlertDialog) ScreenDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The plate list: nothing in the tree opens it; its launcher is given the plates as the card's
     * car-number row hands them to the lucky-number list.
     */
    private void openPlates(Store.User me) throws Exception {
        Activity numbers = openRow(R.id.rl_achievement_luck_number, LuckNumMoreActivity.class, "用户靓号");
        ArrayList<PropShallBean> plates = (ArrayList<PropShallBean>) numbers.getIntent().getSerializableExtra("list");
        numbers.finish();
        driver.step();
        ActivityLauncher.openVipMore(driver.top(), me.uid, plates);
    }

    private int coins(Store.User user) {
        StorePaths store = StorePaths.of(server.store());
        synchronized (store) {
            return store.wallet(user.uid).money;
        }
    }

    @Test
    public void luckyNumberIsPutInUseAndRenewed() throws Exception {
        Store.User me = ownCard("cardlists_lucky", 8000 * 2, PLATE);
        // the car-number row hands over the plates; the first one is put in use by its admin_pid
        openRow(R.id.rl_achievement_luck_number, LuckNumMoreActivity.class, "用户靓号");
        assertTrue("not in use", CardPropsTest.tapUntilItShows(driver, R.id.user_card_motoring_use1, "取消使用"));
        assertTrue(driver.texts().contains(String.valueOf(me.uid)));

        renewAndConfirm(R.id.user_card_motoring_cancleuser1);
        assertTrue("not renewed", driver.runUntil(d -> d.texts().contains("有效期：60天"), 5000));
        assertEquals(0, coins(me));
    }

    @Test
    public void plateIsRenewed() throws Exception {
        Store.User me = ownCard("cardlists_plate", 8000 * 2, PLATE);
        openPlates(me);
        assertTrue("plate list not shown", driver.runUntil(d -> d.top() instanceof PlateMoreActivity
                && d.texts().contains(String.valueOf(me.uid)) && d.texts().contains("有效期：30天"), 5000));

        renewAndConfirm(R.id.user_card_motoring_cancleuser1);
        assertTrue("not renewed", driver.runUntil(d -> d.texts().contains("有效期：60天"), 5000));
        assertEquals(0, coins(me));
    }

    @Test
    public void plateRenewWithTooFewCoinsOffersARecharge() throws Exception {
        Store.User me = ownCard("cardlists_poorplate", 8000 + 100, PLATE);
        openPlates(me);
        assertTrue(driver.runUntil(d -> d.top() instanceof PlateMoreActivity && d.texts().contains("有效期：30天"), 5000));

        renewAndConfirm(R.id.user_card_motoring_cancleuser1);
        assertTrue("no recharge offer", driver.runUntil(d -> d.texts().contains("秀币不足，请先充值"), 5000));
        assertEquals(100, coins(me));
    }

    @Test
    public void guardIsRenewedAndItsVehicleSwitchedOff() throws Exception {
        Store.User anchor = server.store().addUser("cardlists_guarded");
        server.store().setNickname(anchor, "被守护的主播");
        // a month's guard (801, 5000 coins) bought in the anchor's room
        Store.User me = ownCardGuarding("cardlists_guard", 12000, anchor);
        openRow(R.id.rl_achievement_guard, WardMoreActivity.class, "被守护的主播");

        renewAndConfirm(R.id.user_card_motoring_cancleuser1);
        assertTrue("not renewed", driver.runUntil(d -> coins(me) == 12000 - 5000 * 2, 5000));
        assertEquals(801, RoomBoxPaths.of(server.store()).guardOf(anchor.uid, me.uid));

        // the switch of the guard's vehicle (shown on, the default): turned off on the server
        String off = RuntimeEnvironment.getApplication().getString(R.string.ward_car_switch_on);
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue("switch not turned", driver.runUntil(d -> off.contentEquals(
                ((TextView) d.top().findViewById(R.id.btn_nav_right)).getText()), 5000));
        assertEquals(0, com.alsania.utils.PrefsHelper.getCardSwitch());
    }

    @Test
    public void guardLeadsIntoTheGuardedRoom() throws Exception {
        stubchat.ChatServer.start();
        Store.User anchor = server.store().addUser("cardlists_guardroom");
        server.store().setNickname(anchor, "守护间主播");
        ownCardGuarding("cardlists_guardgoer", 5000, anchor);
        openRow(R.id.rl_achievement_guard, WardMoreActivity.class, "守护间主播");
        assertTrue(driver.tap(R.id.user_card_motoring_use1));
        // off Wi-Fi it asks first
        AlertDialog ask = (AlertDialog) ScreenDriver.dialog();
        if (ask != null) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof com.alsania.ui.show.PullStreamActivity
                && ((com.alsania.ui.show.PullStreamActivity) d.top()).anchor != null, 20000));
        assertEquals(anchor.uid, ((com.alsania.ui.show.PullStreamActivity) driver.top()).anchor.getAnchor_uid());
    }

    @Test
    public void managerGivesUpARoom() throws Exception {
        Store.User anchor = server.store().addUser("cardlists_room");
        server.store().setNickname(anchor, "我管理的房间");
        // the anchor made the user a manager of the room (serv_interact_shall.php action 7)
        Store.User me = ownCard("cardlists_manager", 0, uid -> RoomPanelPaths.of(server.store()).addManager(anchor.uid, uid));
        openRow(R.id.rl_achievement_manager, ManageMoreActivity.class, "我管理的房间");

        // the screen's first load has answered (the list's end shows): a later reply would list the room again
        String end = RuntimeEnvironment.getApplication().getString(R.string.not_have_more);
        assertTrue("first load not answered", driver.runUntil(d -> d.texts().contains(end), 20000));
        assertTrue(tap(R.id.user_card_motoring_cancleuser1));
        String none = RuntimeEnvironment.getApplication().getString(R.string.no_more_manage_room);
        assertTrue("room still listed", driver.runUntil(d -> d.texts().contains(none)
                && !d.texts().contains("我管理的房间"), 5000));
        assertFalse(RoomPanelPaths.of(server.store()).isManager(anchor.uid, me.uid));
    }

    @Test
    public void medalIsWornFromTheOwnCard() throws Exception {
        Store.User me = ownCard("cardlists_medal", 0, uid -> ProfilePaths.of(server.store()).giveMedal(uid, 701, "新人勋章", false));
        openRow(R.id.rl_medal, CardMedalMoreActivity.class, "新人勋章");
        assertTrue("not worn", driver.runUntil(d -> {
            if (!ProfilePaths.of(server.store()).wears(me.uid, 701)) {
                d.tap(R.id.user_card_motoring_use1);
            }
            return ProfilePaths.of(server.store()).wears(me.uid, 701);
        }, 5000));
        // the list is loaded again and shows it worn
        String wearing = RuntimeEnvironment.getApplication().getString(R.string.medal_wearing);
        assertTrue("not shown worn", driver.runUntil(d -> d.texts().contains(wearing), 5000));
    }

    @Test
    public void medalIsWornOnTheMedalList() throws Exception {
        Store.User me = ownCard("cardlists_medallist", 0, uid -> ProfilePaths.of(server.store()).giveMedal(uid, 702, "活跃勋章", false));
        // nothing in the tree opens MedalMoreActivity: it is given the user medals as the card's
        // medal link hands them to CardMedalMoreActivity
        Activity card = openRow(R.id.rl_medal, CardMedalMoreActivity.class, "活跃勋章");
        ArrayList<?> medals = (ArrayList<?>) card.getIntent().getSerializableExtra("user_list");
        card.finish();
        driver.step();
        driver.top().startActivity(new Intent(driver.top(), MedalMoreActivity.class).putExtra("list", medals)
                .putExtra("id", me.uid).putExtra("position", 6));
        assertTrue("medal list not shown", driver.runUntil(d -> d.top() instanceof MedalMoreActivity
                && d.texts().contains("活跃勋章"), 5000));
        assertTrue(driver.tap(R.id.user_card_motoring_use1));
        String wearing = RuntimeEnvironment.getApplication().getString(R.string.medal_wearing);
        assertTrue("not shown worn", driver.runUntil(d -> d.texts().contains(wearing), 5000));
        assertTrue(ProfilePaths.of(server.store()).wears(me.uid, 702));
    }
}
