package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alsania.show.adapter.GiftItemAdapter;
import com.alsania.show.utils.TreasureBoxDialog;
import com.alsania.show.view.RoomSvgaView;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubchat.ChatServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * A gift's effect in the room: a luxury gift sent from the gift panel comes back into the room as
 * a gift message (MessageDispatcher, region Animation); its effect package is downloaded and
 * unpacked (AnimResource) and its SVGA movie plays once, to its last frame, in RoomSvgaView, which
 * then clears. The box's effect switches (TreasureBoxDialog) stop a layer's new effects; a user
 * with a vehicle in use enters a room with its effect (layer 2).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEffectTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // uids of this class's own on the shared chat server
        server.store().startUidsAt(883001);
        ChatServer.start();
    }

    @Test
    public void aLuxuryGiftPlaysItsEffectInTheRoom() throws Exception {
        Store.User anchor = liveAnchor("room_effect_anchor");
        HomeActivity home = signIn("room_effect_viewer");
        Store.User viewer = server.store().findAccount("room_effect_viewer");
        StorePaths.of(server.store()).wallet(viewer.uid).money = 10000;

        PullStreamActivity room = openAndJoin(home, anchor.uid);
        RoomSvgaView effects = room.findViewById(R.id.room_svga_view);
        assertEquals(0, effects.getChildCount());
        List<SVGAImageView> shown = effectsShown(room);
        sendSportsCar(anchor);

        // the movie is stepped through to its last frame once, then its view goes
        assertTrue("the effect does not play: " + driver.texts(),
                driver.waitFor(d -> !shown.isEmpty() && effects.getChildCount() == 0, 15000));
        SVGAImageView movie = shown.get(0);
        assertTrue(movie.getDrawable() instanceof SVGADrawable);
        SVGADrawable drawable = (SVGADrawable) movie.getDrawable();
        assertEquals(20, drawable.getVideoItem().getFrames());
        assertEquals(19, drawable.getCurrentFrame());
        assertFalse(movie.isAnimating());
    }

    @Test
    public void giftEffectsSwitchedOffPlayNoneUntilSwitchedOn() throws Exception {
        Store.User anchor = liveAnchor("effects_switch_anchor");
        HomeActivity home = signIn("effects_switch_viewer");
        StorePaths.of(server.store()).wallet(server.store().findAccount("effects_switch_viewer").uid).money = 20000;
        PullStreamActivity room = openAndJoin(home, anchor.uid);
        List<SVGAImageView> shown = effectsShown(room);

        switchEffects("关闭礼物特效");
        sendSportsCar(anchor);
        assertTrue(driver.waitFor(d -> d.texts().toString().contains("跑车 x1"), 10000));
        // the gift's line came with its effect, which does not play
        assertFalse(driver.waitFor(d -> !shown.isEmpty(), 2000));

        ScreenDriver.dialog().onBackPressed();
        switchEffects("开启礼物特效");
        sendSportsCar(anchor);
        assertTrue("the effect does not play", driver.waitFor(d -> shown.size() == 1, 15000));
    }

    @Test
    public void aVehicleInUseEntersTheRoomWithItsEffect() throws Exception {
        Store.User anchor = liveAnchor("effects_car_anchor");
        HomeActivity home = signIn("effects_car_viewer");
        // without a vehicle: the entry line only
        List<SVGAImageView> shown = enterRoom(home, anchor);
        assertFalse(driver.waitFor(d -> !shown.isEmpty(), 2000));
        leaveRoom();

        // with the sports car (bought in the store) in use, its effect plays as the user enters
        StorePaths store = StorePaths.of(server.store());
        synchronized (store) {
            StorePaths.Wallet wallet = store.wallet(server.store().findAccount("effects_car_viewer").uid);
            wallet.props.put(501, 1);
            wallet.currentPid = 501;
        }
        List<SVGAImageView> withCar = enterRoom(home, anchor);
        assertTrue("the entry effect does not play", driver.waitFor(d -> !withCar.isEmpty(), 15000));

        // the box's entry effects turned off: the entry line only
        switchEffects("关闭进场特效");
        leaveRoom();
        List<SVGAImageView> switchedOff = enterRoom(home, anchor);
        assertFalse(driver.waitFor(d -> !switchedOff.isEmpty(), 2000));
    }

    @After
    public void effectsOn() {
        // a fresh process shows gift and entry effects
        TreasureBoxDialog.giftEffectsEnabled = true;
        TreasureBoxDialog.enterRoomEffectsEnabled = true;
    }

    /** Opens the room until its entry line shows: returns the effects shown, as they come on. */
    private List<SVGAImageView> enterRoom(HomeActivity home, Store.User anchor) throws Exception {
        List<SVGAImageView> shown = effectsShown(open(home, anchor.uid));
        assertTrue("no entry line: " + driver.texts(), driver.waitFor(d -> d.texts().toString().contains("进入了直播间"), 15000));
        return shown;
    }

    private void leaveRoom() throws InterruptedException {
        tapClose();
        assertTrue("room not left", driver.waitFor(d -> !(d.top() instanceof PullStreamActivity), 5000));
    }

    /** The effects the room's effect view shows, as they come on. */
    private static List<SVGAImageView> effectsShown(PullStreamActivity room) {
        List<SVGAImageView> shown = new ArrayList<>();
        ((RoomSvgaView) room.findViewById(R.id.room_svga_view)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown.add((SVGAImageView) ((ViewGroup) child).getChildAt(0));
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return shown;
    }

    /** The box's switch, confirmed. */
    private void switchEffects(String tool) throws InterruptedException {
        RoomBoxTest.openTool(driver, tool);
        RoomBoxTest.letTapsSettle(driver);
        assertTrue(tool + " not confirmed", RoomBoxTest.tapUntil(driver, R.id.btn_custom_notice_dialog_left,
                d -> ScreenDriver.dialog() == null));
    }

    /** The gift icon, the luxury tab, the sports car, send: the anchor has one more. */
    private void sendSportsCar(Store.User anchor) throws InterruptedException {
        int before = RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 3);
        assertTrue("gift panel not shown", driver.waitFor(d -> text(ScreenDriver.dialog(), "豪华") != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        assertTrue(click(text(ScreenDriver.dialog(), "豪华")));
        assertTrue("no sports car", driver.waitFor(d -> grid("跑车") != null, 5000));
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.waitFor(d -> {
            if (RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 3) > before) {
                return true;
            }
            // the panel drops a tap that comes too soon after the previous one
            if (System.currentTimeMillis() - lastTry[0] > 1500) {
                lastTry[0] = System.currentTimeMillis();
                GridView grid = grid("跑车");
                grid.getAdapter().getView(0, null, grid).performClick();
                d.step();
                if (!d.tap(R.id.bt_show_send_bt)) {
                    d.tap(R.id.bt_show_send_bt_def);
                }
            }
            return false;
        }, 15000));
    }

    /** The gift grid of the open panel that holds the gift of this name. */
    private static GridView grid(String giftName) {
        Dialog dialog = ScreenDriver.dialog();
        return dialog == null ? null : Views.find(dialog.getWindow().getDecorView(), GridView.class,
                grid -> grid.getAdapter() instanceof GiftItemAdapter && holds(grid, giftName));
    }

    private static boolean holds(GridView grid, String giftName) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (RoomBoxTest.findText(grid.getAdapter().getView(i, null, grid), giftName) != null) {
                return true;
            }
        }
        return false;
    }

    private static View text(Dialog dialog, String text) {
        return dialog == null ? null : RoomBoxTest.findText(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or the nearest of its parents that takes clicks. */
    private static boolean click(View view) {
        View target = Views.clickable(view);
        return target != null && target.performClick();
    }

}
