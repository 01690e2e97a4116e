package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.net.ServerApi;
import com.alsania.ui.activity.card.CardMedalMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ProfilePaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The props of a card: the privilege panel of another user's card with its medal list, and one's
 * own vehicles (use, a plate put on, renew) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPropsTest extends PacedScreenTest {

    /**
     * Taps the view of the top screen until it shows the text (a tap within 500 ms of the last one
     * is dropped: Utils.isFastClick), such as a prop's use button once the prop is in use.
     */
    static boolean tapUntilItShows(ScreenDriver driver, int viewId, String text) throws InterruptedException {
        return driver.runUntil(d -> {
            TextView view = d.top().findViewById(viewId);
            if (!text.contentEquals(view.getText())) {
                d.tap(viewId);
            }
            return text.contentEquals(view.getText());
        }, 5000);
    }

    @Test
    public void privilegePanelOpensTheOtherUsersMedals() throws Exception {
        Store.User other = server.store().addUser("cardprops_medalist");
        server.store().setNickname(other, "勋章达人");
        ProfilePaths.of(server.store()).giveMedal(other.uid, 501, "守护之星", false);
        HomeActivity home = driver.startSignedIn(server.store(), "cardprops_viewer");

        // tab 1 opens the card on its privilege panel
        home.startActivity(new Intent(home, CardActivity.class).putExtra("id", other.uid).putExtra("tab", 1));
        assertTrue("privilege panel not shown", driver.runUntil(d -> d.top() instanceof CardActivity
                && d.texts().contains("勋章达人"), 10000));
        // a tap within 500 ms of the last one is dropped (Utils.isFastClick): tapped until it opens
        assertTrue("medal not listed", driver.runUntil(d -> {
            if (d.top() instanceof CardActivity) {
                d.tap(R.id.rl_achievement_medal);
            }
            return d.top() instanceof CardMedalMoreActivity && d.texts().contains("守护之星");
        }, 10000));
    }

    /**
     * Signs in with {@code coins} and earlier purchases in the store, each put in use as it is
     * bought, and opens the own card's vehicle list until it shows {@code shown}.
     */
    private MotoringMoreActivity openOwnVehicles(String account, int coins, String shown, int... bought) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        Store.User me = server.store().findAccount(account);
        StorePaths.Wallet wallet = StorePaths.of(server.store()).wallet(me.uid);
        synchronized (StorePaths.of(server.store())) {
            wallet.money = coins;
        }
        for (int pid : bought) {
            assertEquals(0, ServerApi.getInstance().buyProp(pid, me.uid, me.uid, 1, -1, 0, -1, home)
                    .get(com.alsania.net.ApiPaths.statusCodeKey));
        }

        assertTrue("own card not loaded", showOwnCard("ID:  " + me.uid, 10000));
        // The card shows its vehicle link unless the server's resource config turns "vehicles" off
        // (this stand-in's names no personal items: all are on). Tapped before the props have
        // loaded, it opens an empty list, which is closed and the link tapped again; the list
        // fetches its page itself, so it is given a second to load before it is closed.
        long[] opened = {0};
        assertTrue("vehicle list not opened", driver.runUntil(d -> {
            if (d.top() instanceof MotoringMoreActivity) {
                if (d.texts().contains(shown)) {
                    return true;
                }
                if (System.nanoTime() - opened[0] > 1_000_000_000L) {
                    d.top().finish();
                }
            } else if (d.tap(R.id.rl_car)) {
                opened[0] = System.nanoTime();
            }
            return false;
        }, 20000));
        return (MotoringMoreActivity) driver.top();
    }

    @Test
    public void carIsListedAndPutInUse() throws Exception {
        // the cars tab's "跑车" (501, 6000 coins), then the props tab's "至尊座驾" (303, 20000 coins)
        openOwnVehicles("cardprops_driver", 6000 + 20000, "跑车", 501, 303);
        assertTrue("not in use", tapUntilItShows(driver, R.id.user_card_motoring_use2, "取消"));
    }

    @Test
    public void plateIsFittedToTheCarInUse() throws Exception {
        // the "跑车", then the "靓号车牌" (601, 8000 coins): the car stays in use
        openOwnVehicles("cardprops_plater", 6000 + 8000, "跑车", 501, 601);
        assertEquals("取消", ((TextView) driver.top().findViewById(R.id.user_card_motoring_use1)).getText().toString());
        // 上牌 offers no plate (a blank row), then the user's plates, numbered with the user's id
        int me = server.store().findAccount("cardprops_plater").uid;
        String number = String.valueOf(me);
        ListView[] plates = {null};
        assertTrue("plates not offered", driver.runUntil(d -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            plates[0] = popup == null || !popup.isShowing() ? null : Views.find(popup.getContentView(), ListView.class, l -> true);
            return plates[0] != null && plates[0].getAdapter().getCount() == 2 || d.tap(R.id.switch_plate_num1) && false;
        }, 5000));
        View row = plates[0].getAdapter().getView(1, null, plates[0]);
        assertEquals(number, ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
        plates[0].performItemClick(row, 1, 1);
        assertTrue("plate not fitted", driver.runUntil(d -> d.texts().contains(number), 5000));
        assertEquals(601, (int) StorePaths.of(server.store()).wallet(me).plates.get(501));
    }

    @Test
    public void renewWithTooFewCoinsOffersARecharge() throws Exception {
        // the "至尊座驾" (303, 20000 coins)
        openOwnVehicles("cardprops_poor", 20000 + 100, "至尊座驾", 303);
        assertTrue(driver.tap(R.id.user_card_motoring_cancleuser1));
        // the renew buttons drop a tap that comes within 500 ms (wall clock) of the last one
        assertTrue("renew dialog not shown", driver.runUntil(d -> d.tap(R.id.bt_buy)
                && ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        long shown = System.nanoTime();
        driver.runUntil(d -> System.nanoTime() - shown > 700_000_000L, 3000);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no recharge offer", driver.runUntil(d -> ScreenDriver.dialog() instanceof AlertDialog
                && ScreenDriver.dialog() != confirm
                && d.texts().contains("秀币不足，请先充值"), 5000));
        assertEquals(100, StorePaths.of(server.store()).wallet(server.store().findAccount("cardprops_poor").uid).money);
    }
}
