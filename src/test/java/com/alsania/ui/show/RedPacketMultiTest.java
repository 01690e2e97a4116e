package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.Views;
import com.bradavio.ui.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.RoomBoxPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * Several red packets of the many-player game at once (RedPacketNewView): the room counts the
 * first one down; a tap shows the list page of the room's packets (RedPacketWebDialog), and as
 * each countdown ends its own page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketMultiTest extends RoomTest {

    /** The addresses the showing red packet pages (web dialogs) load. */
    private static List<String> pages() {
        List<String> urls = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                for (WebView page : Views.findAll(dialog.getWindow().getDecorView(), WebView.class, web -> true)) {
                    urls.add(page.getUrl());
                }
            }
        }
        return urls;
    }

    private static boolean showsPage(String page, String query) {
        for (String url : pages()) {
            if (url != null && url.contains("/redpacket/" + page + ".html") && url.contains(query)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoPacketsAreListedThenEachOpensAtItsEnd() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "multipacket_anchor1");
        Store.User sender = RoomBoxTest.anchor(server, "multipacket_sender1");
        StorePaths.of(server.store()).wallet(sender.uid).money = 500;
        int first = RoomBoxPaths.of(server.store()).sendMultiRedPacket(anchor.uid, sender, 200, 4, 30);
        int second = RoomBoxPaths.of(server.store()).sendMultiRedPacket(anchor.uid, sender, 300, 3, 90);

        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "multipacket_viewer1", anchor, 0);
        View packets = room.findViewById(R.id.ll_red_packet_new);
        TextView count = room.findViewById(R.id.tv_red_packet_new_count_down);
        assertTrue("no countdown shown", driver.waitFor(d -> packets.isShown()
                && count.getText().toString().endsWith("s"), 15000));

        // two waiting: a tap shows the room's list page
        assertTrue("list page not shown", driver.waitFor(d -> showsPage("list", "roomId=" + anchor.uid)
                || packets.performClick() && false, 10000));

        // the first countdown ends: its page opens, and the second one is counted down
        assertTrue("first packet not opened", driver.waitFor(d -> showsPage("detail", "gameId=" + first), 500, 15000));
        assertTrue(packets.isShown());
        int left = Integer.parseInt(count.getText().toString().replace("s", ""));
        assertTrue("second packet not counted: " + left, left > 30 && left <= 60);
        assertTrue("second packet not opened", driver.waitFor(d -> showsPage("detail", "gameId=" + second), 500, 15000));
        assertTrue("view left after the last packet", driver.waitFor(d -> !packets.isShown(), 5000));
    }
}
