package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubchat.ChatServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * A gift to several receivers at once in an audio room with seats (GiftDialogController's seat
 * row, GiftMicroListView): a finger picks receivers side by side in the row, and one send gives
 * each of them the gift (v2/yrooms/<id>/sendGift), its price taken once per receiver; the room
 * hears of each (a 送给 line) and of the seats' new coins (event 236, subtype 1), as it does when a
 * manager clears them (AudioMicroMenu's 清除金额, v2/yrooms/audio/<id>/giftCoinAmount).
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSeatsTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // uids of this class's own on the shared chat server
        server.store().startUidsAt(756001);
        ChatServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi") // a phone's screen
    public void roseToBothSeatsPickedByFinger() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seatgift_anchor1");
        Store.User first = RoomBoxTest.anchor(server, "seatgift_first1");
        Store.User second = RoomBoxTest.anchor(server, "seatgift_second1");
        RoomPanelPaths panels = RoomPanelPaths.of(server.store());
        panels.openAudioRoom(anchor.uid, true);
        panels.takeSeat(anchor.uid, 1, first.uid);
        panels.takeSeat(anchor.uid, 3, second.uid);

        HomeActivity home = signIn("seatgift_viewer1");
        int viewer = server.store().findAccount("seatgift_viewer1").uid;
        StorePaths.of(server.store()).wallet(viewer).money = 1000;
        panels.addManager(anchor.uid, viewer);
        PullStreamActivity room = openAndJoin(home, anchor.uid);
        assertTrue("seats not loaded", driver.waitFor(d -> room.showControlFragment.audioMicroMenu != null
                && room.showControlFragment.audioMicroMenu.getSeatList().size() == 8, 20000));
        assertTrue("gift panel not shown", driver.waitFor(d -> GiftSendTest.giftGrid() != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        // the seat row: the anchor, then the two seated
        com.alsania.view.GiftMicroListView row = Views.find(ScreenDriver.dialog().getWindow().getDecorView(),
                com.alsania.view.GiftMicroListView.class, seats -> true);
        assertTrue("no seat row", row != null && row.isShown());
        assertEquals(3, row.adapter.getItemCount());
        RecyclerView receivers = row.findViewById(R.id.gv_gift_micro);

        // "all" picks the anchor and both seats, again picks none (the row drops a tap too soon after the previous one)
        assertTrue("not all picked", driver.waitFor(d -> row.adapter.selectedIds.size() == 3
                || d.touch(row.findViewById(R.id.tv_select_all_user)) && false, 5000));
        assertTrue("all still picked", driver.waitFor(d -> row.adapter.selectedIds.isEmpty()
                || d.touch(row.findViewById(R.id.tv_select_all_user)) && false, 5000));
        // a finger on each seat's receiver, then the rose
        for (Store.User seated : new Store.User[] {first, second}) {
            int at = seated == first ? 1 : 2;
            assertTrue("seat not picked", driver.waitFor(d -> row.adapter.selectedIds.contains(seated.uid + "")
                    || d.touch(receivers.getLayoutManager().findViewByPosition(at)) && false, 5000));
        }
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.waitFor(d -> {
            if (panels.received(anchor.uid, second.uid, 1) > 0) {
                return true;
            }
            GiftSendTest.trySendFirstGift(d, lastTry);
            return false;
        }, 15000));
        assertEquals(0, panels.received(anchor.uid, anchor.uid, 1));
        assertEquals(1, panels.received(anchor.uid, first.uid, 1));
        assertEquals(1000 - 2 * 10, StorePaths.of(server.store()).wallet(viewer).money);

        // the room's phones hear of both: a 送给 line for each, and both seats' coins
        GridView seats = room.findViewById(R.id.gv_micro);
        assertTrue("no 送给 lines or coins: " + driver.texts(), driver.waitFor(d ->
                d.texts().toString().contains("送给 seatgift_first1 玫瑰 x1")
                && d.texts().toString().contains("送给 seatgift_second1 玫瑰 x1")
                && "10".contentEquals(((TextView) seats.getChildAt(0).findViewById(R.id.tv_gift_coin_amount)).getText())
                && "10".contentEquals(((TextView) seats.getChildAt(2).findViewById(R.id.tv_gift_coin_amount)).getText()), 10000));

        // the viewer, a manager, clears the seats' coins from the room's menu (清除金额, then 确定): the labels read 0
        ScreenDriver.dialog().onBackPressed();
        TextView coins = seats.getChildAt(2).findViewById(R.id.tv_gift_coin_amount);
        int[] steps = {R.id.icon_show_menu, R.id.rl_clear_amount, R.id.tv_clean_gift_correct, 0};
        for (int i = 0; i < 3; i++) {
            int tap = steps[i], next = steps[i + 1];
            assertTrue("not cleared, step " + i, driver.waitFor(d -> (next == 0 ? "0".contentEquals(coins.getText())
                    : ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(next) != null)
                    || d.touch((ScreenDriver.dialog() == null ? room.getWindow() : ScreenDriver.dialog().getWindow()).findViewById(tap)) && false, 10000));
        }
        assertEquals("0", ((TextView) seats.getChildAt(0).findViewById(R.id.tv_gift_coin_amount)).getText().toString());
    }
}
