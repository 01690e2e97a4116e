package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alsania.image.ActivityLauncher;
import com.alsania.model.MicroSeat;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The anchor of an audio room with seats (PushStreamActivity, its control layer's
 * AudioFunctionPanel): the mic queue lists who asked for a seat, and accepting one seats them; a
 * finger on a free seat opens its sheet (AudioMicroMenu), whose lock reaches the site.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatHostTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(752001);
        stubchat.ChatServer.start();
    }

    private static ListView queue() {
        Dialog dialog = ScreenDriver.dialog();
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.lv_micro_list);
    }

    /** Taps the control layer's button until the dialog holding viewId shows (the room drops a
     * tap that comes too soon after the previous one: Utils.isFastDoubleClick). */
    private boolean tapUntilShown(int buttonId, int viewId) throws InterruptedException {
        return driver.waitFor(d -> ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(viewId) != null
                || d.tap(buttonId) && false, 10000);
    }

    /** Signs the anchor in, whose room is an audio room with seats; returns the anchor's uid. */
    private int signInWithAudioRoom(String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        int anchorUid = server.store().findAccount(account).uid;
        RoomPanelPaths.of(server.store()).openAudioRoom(anchorUid, true);
        return anchorUid;
    }

    /** From the home screen, goes live in the audio room and shows its seat area as the control layer does. */
    private PushStreamActivity goLive(int anchorUid) throws Exception {
        ActivityLauncher.openLiveByType((BaseActivity) driver.top(), anchorUid, "", 1, 0);
        assertTrue("room not opened", driver.runUntil(d -> d.top() instanceof PushStreamActivity, 20000));
        PushStreamActivity room = (PushStreamActivity) driver.top();
        // the control layer shows the seat area once the room's chat is connected (updateAudioLayout)
        assertTrue("seat area not shown", driver.waitFor(d -> room.findViewById(R.id.rl_audio_anchor_panel) != null
                && room.findViewById(R.id.rl_audio_anchor_panel).isShown(), 20000));
        return room;
    }

    @Test
    public void anchorEditsTheRoomNotice() throws Exception {
        int anchorUid = signInWithAudioRoom("seathost_anchor2");
        goLive(anchorUid);

        assertTrue("no notice button", driver.tap(R.id.tv_room_notice));
        assertTrue("no edit button on the notice", driver.runUntil(d -> d.tap(R.id.iv_edit_notice), 10000));
        assertTrue("notice editor not opened", driver.runUntil(d -> d.top() instanceof RoomNoticeActivity, 10000));
        ((android.widget.EditText) driver.top().findViewById(R.id.et_room_notice)).setText("今晚八点开唱");
        assertTrue(driver.tap(R.id.tv_room_notice_save));
        assertTrue("notice not saved", driver.runUntil(
                d -> "今晚八点开唱".equals(RoomPanelPaths.of(server.store()).notice(anchorUid))
                        && d.top() instanceof PushStreamActivity, 10000));
    }

    @Test
    public void anchorStartsASeatPkFromTheMenu() throws Exception {
        int anchorUid = signInWithAudioRoom("seathost_anchor3");
        goLive(anchorUid);

        // the menu icon of the control layer, then start PK
        assertTrue("no function menu", tapUntilShown(R.id.icon_show_menu, R.id.rl_start_pk));
        assertTrue("no PK length wheel", tapUntilShown(R.id.rl_start_pk, R.id.tv_chat_start_pk));
        assertTrue(driver.tap(R.id.tv_chat_start_pk));
        assertTrue("PK not started", driver.runUntil(d -> RoomPanelPaths.of(server.store()).pkRunning(anchorUid), 10000));
    }

    @Test
    public void anchorAcceptsAnApplicantFromTheMicQueue() throws Exception {
        Store.User applicant = RoomBoxTest.anchor(server, "seathost_applicant");
        int anchorUid = signInWithAudioRoom("seathost_anchor");
        RoomPanelPaths.of(server.store()).applyForSeat(anchorUid, applicant.uid);

        goLive(anchorUid);
        // the mic queue button of the control layer
        assertTrue("no mic queue", tapUntilShown(R.id.show_lianmai_layout, R.id.lv_micro_list));
        assertTrue("applicant not listed", driver.waitFor(d -> queue() != null && queue().getAdapter().getCount() == 1, 10000));
        ListView list = queue();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_voice_accept).performClick();
        assertTrue("applicant not seated", driver.runUntil(
                d -> RoomPanelPaths.of(server.store()).seatHolder(anchorUid, 1) == applicant.uid, 10000));
    }

    @Test
    public void anchorLocksAFreeSeatFromItsSheet() throws Exception {
        int anchorUid = signInWithAudioRoom("hostseat_anchor");
        PushStreamActivity room = goLive(anchorUid);
        GridView grid = (GridView) room.findViewById(R.id.gv_micro);
        assertTrue("seats not shown", driver.waitFor(d -> grid.getAdapter().getCount() == 8 && grid.getChildCount() == 8, 10000));

        // the anchor's finger on a free seat opens its sheet: lock it, sit down, or cancel
        PkLaunchTest.userPause(driver);
        assertTrue(driver.touch(grid.getChildAt(3).findViewById(R.id.iv_microphone)));
        assertTrue("no seat sheet", ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(R.id.tv_lock) != null);
        PkLaunchTest.userPause(driver);
        assertTrue(driver.touch(ScreenDriver.dialog().findViewById(R.id.tv_lock)));
        // the site locks seat 4 and tells the room the seats
        assertTrue("seat 4 not locked", driver.waitFor(d -> ((MicroSeat) grid.getAdapter().getItem(3)).getSeatStatus() == 2, 10000));
    }
}
