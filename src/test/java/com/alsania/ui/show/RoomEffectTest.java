package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alsania.show.adapter.GiftItemAdapter;
import com.alsania.show.view.RoomSvgaView;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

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
 * then clears.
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
        List<SVGAImageView> shown = new ArrayList<>();
        effects.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add((SVGAImageView) ((ViewGroup) child).getChildAt(0));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // the gift icon, the luxury tab, the sports car, send
        assertTrue("gift panel not shown", driver.waitFor(d -> text(ScreenDriver.dialog(), "豪华") != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        assertTrue(click(text(ScreenDriver.dialog(), "豪华")));
        assertTrue("no sports car", driver.waitFor(d -> grid("跑车") != null, 5000));
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.waitFor(d -> {
            if (RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, 3) > 0) {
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
