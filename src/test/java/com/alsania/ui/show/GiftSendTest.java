package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alsania.show.adapter.GiftItemAdapter;
import com.alsania.show.utils.download.PreloadManager;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RoomPanelPaths;
import stubserver.StorePaths;
import stubserver.Store;

/**
 * Sending a gift from the room's gift icon (ShowRoomFragment2 → GiftDialogController →
 * GiftManager, task 20006): the catalogue comes from the server's resource tables, the gift goes
 * to the anchor and costs coins; with too few coins the recharge prompt leads to the recharge page.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSendTest extends RoomTest {

    /** Enters the anchor's room with the given coins and opens the gift panel with the gift icon. */
    private Dialog openGiftPanel(String viewer, Store.User anchor, int coins) throws Exception {
        RoomBoxTest.enterRoom(driver, server, viewer, anchor, coins);
        assertTrue("gift panel not shown", driver.runUntil(d -> giftGrid() != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        return ScreenDriver.dialog();
    }

    static GridView giftGrid() {
        Dialog dialog = ScreenDriver.dialog();
        return dialog == null ? null : Views.find(dialog.getWindow().getDecorView(), GridView.class,
                grid -> grid.getAdapter() instanceof GiftItemAdapter && grid.getAdapter().getCount() > 0);
    }

    /**
     * Picks the first gift of the open tab (the rose, 10 coins) and taps send until {@code done}
     * holds: the room drops a tap that comes too soon after the previous one (Utils.isFastClick).
     */
    private void sendFirstGift(ScreenDriver.Condition done) throws Exception {
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.runUntil(d -> {
            if (done.holds(d)) {
                return true;
            }
            trySendFirstGift(d, lastTry);
            return false;
        }, 15000));
    }

    /** One try of picking the open tab's first gift and sending it (GiftSeatsTest uses it too). */
    static void trySendFirstGift(ScreenDriver d, long[] lastTry) {
        GridView grid = giftGrid();
        // a try is repeated only when its answer had time to come (one send at a time)
        if (grid != null && System.currentTimeMillis() - lastTry[0] > 1500) {
            lastTry[0] = System.currentTimeMillis();
            grid.getAdapter().getView(0, null, grid).performClick();
            d.step();
            if (!d.tap(R.id.bt_show_send_bt)) {
                d.tap(R.id.bt_show_send_bt_def);
            }
        }
    }

    private static boolean fail(String message) {
        throw new AssertionError(message);
    }

    /** Enters the anchor's room with 1000 coins and sends the first gift, which the anchor gets. */
    private void sendARose(String anchorAccount, String viewer) throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, anchorAccount);
        openGiftPanel(viewer, anchor, 1000);
        sendFirstGift(d -> RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 1) > 0);
        assertEquals(1, RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 1));
    }

    @Test
    public void giftToTheAnchorCostsItsPrice() throws Exception {
        sendARose("gift_anchor1", "gift_viewer1");
        int viewerUid = server.store().findAccount("gift_viewer1").uid;
        assertEquals(990, StorePaths.of(server.store()).wallet(viewerUid).money);
    }

    @Test
    public void sentGiftShowsOnTheRoomsGiftPages() throws Exception {
        sendARose("gift_anchor3", "gift_viewer3");
        // the treasure box (chest icon), then its gift entry
        assertTrue("treasure box not shown", driver.runUntil(d -> {
            Dialog dialog = ScreenDriver.dialog();
            return dialog != null && RoomBoxTest.findText(dialog.getWindow().getDecorView(), "礼物") != null
                    || d.tap(R.id.icon_show_chest) && false;
        }, 10000));
        // the box drops a tap that comes too soon after the previous one (Utils.isFastDoubleClick)
        assertTrue("gift pack not shown", driver.runUntil(d -> {
            Dialog dialog = ScreenDriver.dialog();
            View item = dialog == null ? null : RoomBoxTest.findText(dialog.getWindow().getDecorView(), "礼物");
            if (item != null) {
                Views.clickable(item).performClick();
            }
            return d.top() instanceof GiftPackActivity && d.texts().contains("1个");
        }, 10000) || fail(driver.top() + " " + driver.texts()));
        assertTrue(driver.tap(R.id.tv_gift_notice_tab));
        boolean shown = driver.runUntil(d -> d.texts().contains("数量 +1"), 10000);
        assertTrue("gift feed not shown: " + driver.texts(), shown);
        assertTrue(driver.texts().toString(), driver.texts().contains("玫瑰 价格：10"));
    }

    /**
     * A gift with a banner (the sports car): it shows over the panel, its picture and two lines
     * side by side, and a tap on it opens the game box at its game. Native graphics: the lines
     * are as wide as their text really is.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void giftBannerLeadsToTheRoomsGame() throws Exception {
        Dialog dialog = openGiftPanel("gift_viewer4", RoomBoxTest.anchor(server, "gift_anchor4"), 1000);
        View panel = dialog.getWindow().getDecorView();
        androidx.viewpager.widget.ViewPager pages = panel.findViewById(R.id.nested_view_pager);
        assertTrue(driver.waitFor(d -> pages.getCurrentItem() == 1
                || Views.clickable(RoomBoxTest.findText(panel, "豪华")).performClick() && false, 10000));
        TextView upper = panel.findViewById(R.id.tv_upper_text);
        assertTrue("banner not shown", driver.waitFor(d -> upper.isShown()
                || Views.clickable(RoomBoxTest.findText(pages.getChildAt(1), "跑车")).performClick() && false, 15000));
        View lower = panel.findViewById(R.id.tv_lower_text);
        assertEquals("送跑车，玩幸运转盘", upper.getText().toString());
        assertEquals("点我开始游戏", ((TextView) lower).getText().toString());
        assertTrue(upper.getRight() <= lower.getLeft() && lower.getBottom() <= ((View) lower.getParent()).getHeight());
        // the link opens the game box at the game, which downloads it and closes (GameBoxDownloadTest)
        PreloadManager.clearAllCache();
        Views.clickable(lower).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box != dialog);
        assertTrue("game not downloaded", driver.waitFor(d -> GameBoxDownloadTest.unpacked().isFile() && !box.isShowing(), 15000));
    }

    @Test
    public void tooFewCoinsLeadsToRecharge() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "gift_anchor2");
        openGiftPanel("gift_viewer2", anchor, 5);
        sendFirstGift(d -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && RoomBoxTest.findText(dialog.getWindow().getDecorView(), "获取秀币") != null;
        });
        assertEquals(0, RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 1));
        Dialog prompt = ShadowDialog.getLatestDialog();
        View recharge = RoomBoxTest.findText(prompt.getWindow().getDecorView(), "获取秀币");
        assertNotNull(recharge);
        recharge.performClick();
        assertTrue("recharge page not opened", driver.runUntil(
                d -> d.top() instanceof com.alsania.ui.ProductsActivity, 10000));
    }
}
