package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alsania.model.MicroSeat;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * A viewer in an audio room with seats (PullStreamActivity, its control layer ShowRoomFragment2
 * and the viewer's seat panel AudioMicroMenu): the seats come from the server, a tap on an empty
 * seat asks for the microphone and takes the seat, the seated viewer leaves it from the menu; a
 * room manager's tap opens the seat's sheet; a seat the server refuses shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatAudioRoomTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(751001);
        stubchat.ChatServer.start();
    }

    /** Signs the viewer in and enters the anchor's audio room with seats as the home screen does. */
    private PullStreamActivity enterAudioRoom(String viewer, Store.User anchor) throws Exception {
        RoomPanelPaths.of(server.store()).openAudioRoom(anchor.uid, true);
        PullStreamActivity room = enter(viewer, anchor);
        // the control layer shows the seats once the room's chat is connected (updateAudioLayout)
        assertTrue("seats not shown", driver.waitFor(d -> seats(room) != null && seats(room).getAdapter() != null
                && seats(room).getAdapter().getCount() == 8, 20000));
        assertNotNull("no seat panel for the viewer", room.showControlFragment.audioMicroMenu);
        return room;
    }

    private static GridView seats(PullStreamActivity room) {
        return (GridView) room.findViewById(R.id.gv_micro);
    }

    /** Touches the seat's icon where the grid shows it. */
    private void tapSeat(PullStreamActivity room, int index) {
        GridView grid = seats(room);
        View seat = grid.getChildAt(index - grid.getFirstVisiblePosition());
        assertTrue("seat not shown", driver.touch(seat.findViewById(R.id.iv_microphone)));
    }

    /** The room server starts a PK of the seats (type 237, subtype 0): the PK shows, its result not yet. */
    @Test
    public void aSeatsPkStartsWithoutItsResult() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchorpk");
        PullStreamActivity room = enterAudioRoom("seat_viewerpk", anchor);

        stubchat.ChatServer.pushToRoom(new JSONObject().put("type", 237).put("roomid", anchor.uid).put("subtype", "0")
                .put("data", new JSONObject().put("status", 1).put("pkRestSecond", 300)
                        .put("scores", new JSONArray().put(0).put(0))));
        View progress = room.findViewById(R.id.rl_micro_room_pk_progress);
        assertTrue("the PK does not show", driver.waitFor(d -> progress.isShown(), 10000));
        assertFalse("the PK's result shows as it starts", room.findViewById(R.id.ll_pk_result_big).isShown());
    }

    @Test
    public void viewerTakesAnEmptySeatAfterAllowingTheMicrophone() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchor1");
        PullStreamActivity room = enterAudioRoom("seat_viewer1", anchor);
        int viewerUid = server.store().findAccount("seat_viewer1").uid;

        tapSeat(room, 2);
        assertTrue("no microphone request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue("seat 3 not taken", driver.runUntil(
                d -> RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 3) == viewerUid, 10000));
        assertEquals(0, RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 1));
    }

    @Test
    public void seatedViewerLeavesTheSeatFromTheMenu() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchor3");
        PullStreamActivity room = enterAudioRoom("seat_viewer3", anchor);
        int viewerUid = server.store().findAccount("seat_viewer3").uid;

        tapSeat(room, 1);
        assertTrue("no microphone request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        // the room is told the seats: the grid shows the viewer on seat 2, whose voice goes out
        assertTrue("seat 2 not shown taken", driver.waitFor(d -> seats(room).getAdapter().getItem(1) != null
                && ((MicroSeat) seats(room).getAdapter().getItem(1)).getMemberUid() == viewerUid, 10000));
        String stream = anchor.uid + "_" + viewerUid;
        assertTrue("no voice on the seat", driver.waitFor(d -> PkLaunchTest.streamsIn("liveroom_" + anchor.uid).contains(stream), 5000));

        // the menu offers 下麦, and none of the anchor's items
        PkLaunchTest.userPause(driver);
        assertTrue("no menu", driver.tap(R.id.icon_show_menu));
        assertEquals("下麦", ((TextView) ScreenDriver.dialog().findViewById(R.id.tv_mic_apply_state)).getText().toString());
        assertFalse(ScreenDriver.dialog().findViewById(R.id.rl_clear_amount).isShown());
        assertFalse(ScreenDriver.dialog().findViewById(R.id.rl_start_pk).isShown());
        PkLaunchTest.userPause(driver);
        assertTrue(driver.tap(R.id.rl_mic_apply_state));
        PkLaunchTest.userPause(driver);
        assertTrue("no confirmation", driver.tap(R.id.tv_drop_micro_correct));
        assertTrue("seat 2 not freed", driver.runUntil(d -> RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 2) == 0, 10000));
        assertTrue("voice still on", driver.waitFor(d -> !PkLaunchTest.streamsIn("liveroom_" + anchor.uid).contains(stream), 5000));
    }

    @Test
    public void viewerTakesASeatFromTheMenu() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchor5");
        PullStreamActivity room = enterAudioRoom("seat_viewer5", anchor);
        int viewerUid = server.store().findAccount("seat_viewer5").uid;

        // off the seats, the menu offers 上麦
        PkLaunchTest.userPause(driver);
        assertTrue("no menu", driver.touch(room.findViewById(R.id.icon_show_menu)));
        View apply = ScreenDriver.dialog().findViewById(R.id.rl_mic_apply_state);
        assertEquals("上麦", ((TextView) apply.findViewById(R.id.tv_mic_apply_state)).getText().toString());
        PkLaunchTest.userPause(driver);
        assertTrue("no 上麦 in the menu", driver.touch(apply));
        assertTrue("no microphone request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue("seat 1 not taken", driver.runUntil(
                d -> RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 1) == viewerUid, 10000));
    }

    @Test
    public void roomManagerOpensAFreeSeatsSheetAndTakesIt() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchor4");
        RoomPanelPaths.of(server.store()).openAudioRoom(anchor.uid, true);
        com.alsania.ui.HomeActivity home = signIn("seat_manager4");
        int managerUid = server.store().findAccount("seat_manager4").uid;
        RoomPanelPaths.of(server.store()).addManager(anchor.uid, managerUid);
        PullStreamActivity room = open(home, anchor.uid);
        assertTrue("seats not shown", driver.waitFor(d -> seats(room) != null && seats(room).getAdapter() != null
                && seats(room).getAdapter().getCount() == 8, 20000));

        // a manager's tap on a free seat opens its sheet: lock it (the site lets managers) or sit down
        tapSeat(room, 3);
        assertTrue("no seat sheet", ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(R.id.tv_shangmai) != null);
        assertTrue(ScreenDriver.dialog().findViewById(R.id.tv_lock).isShown());
        PkLaunchTest.userPause(driver);
        assertTrue(driver.tap(R.id.tv_shangmai));
        assertTrue("no microphone request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue("seat 4 not taken", driver.runUntil(
                d -> RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 4) == managerUid, 10000));
    }

    @Test
    public void seatTakenMeanwhileIsRefusedWithTheServersMessage() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seat_anchor2");
        Store.User other = server.store().addUser("seat_other2");
        PullStreamActivity room = enterAudioRoom("seat_viewer2", anchor);
        // another listener sits down on seat 1 after the grid was loaded
        RoomPanelPaths.of(server.store()).takeSeat(anchor.uid, 1, other.uid);

        tapSeat(room, 0);
        assertTrue("no microphone request", driver.runUntil(ScreenDriver::allowPermissionRequest, 5000));
        assertTrue("no refusal shown", driver.runUntil(
                d -> "该麦位已有人".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(other.uid, RoomPanelPaths.of(server.store()).seatHolder(anchor.uid, 1));
    }
}
