package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alsania.net.ServerApi;
import com.alsania.ui.activity.card.CardMedalMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ProfilePaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The props of a card: the privilege panel of another user's card with its medal list, and one's
 * own vehicles (use, renew) against the server stand-in.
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

    /** Signs in with a vehicle bought in the store and opens the own card's vehicle list. */
    private MotoringMoreActivity openOwnVehicles(String account, int coinsLeft) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        Store.User me = server.store().findAccount(account);
        StorePaths.Wallet wallet = StorePaths.of(server.store()).wallet(me.uid);
        synchronized (StorePaths.of(server.store())) {
            wallet.money = 20000 + coinsLeft;
        }
        // an earlier purchase in the store: the "至尊座驾" (admin_pid 303, 20000 coins, worn)
        assertEquals(0, ServerApi.getInstance().buyProp(303, me.uid, me.uid, 1, -1, 0, -1, home)
                .get(com.alsania.net.ApiPaths.statusCodeKey));

        assertTrue("own card not loaded", showOwnCard("ID:  " + me.uid, 10000));
        // The card shows its vehicle link unless the server's resource config turns "vehicles" off
        // (this stand-in's names no personal items: all are on). Tapped before the props have
        // loaded, it opens an empty list, which is closed and the link tapped again; the list
        // fetches its page itself, so it is given a second to load before it is closed.
        long[] opened = {0};
        assertTrue("vehicle list not opened", driver.runUntil(d -> {
            if (d.top() instanceof MotoringMoreActivity) {
                if (d.texts().contains("至尊座驾")) {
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
    public void vehicleIsPutInUse() throws Exception {
        openOwnVehicles("cardprops_driver", 0);
        assertTrue("not in use", tapUntilItShows(driver, R.id.user_card_motoring_use1, "取消"));
    }

    @Test
    public void renewWithTooFewCoinsOffersARecharge() throws Exception {
        openOwnVehicles("cardprops_poor", 100);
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
