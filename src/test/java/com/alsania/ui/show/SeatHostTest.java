package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.TestServer;

/**
 * The anchor of an audio room with seats (PushStreamActivity, its control layer's
 * AudioFunctionPanel): the mic queue lists who asked for a seat, and accepting one seats them.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatHostTest {

    private static ApiServer server;
    private final ScreenDriver driver = new ScreenDriver();

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestServer.start();
        stubchat.ChatServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    private static ListView queue() {
        Dialog dialog = ScreenDriver.dialog();
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.lv_micro_list);
    }

    @Test
    public void anchorAcceptsAnApplicantFromTheMicQueue() throws Exception {
        Store.User applicant = server.store().addUser("seathost_applicant");
        applicant.nickname = "seathost_applicant";
        BaseActivity home = driver.startSignedIn(server.store(), "seathost_anchor");
        int anchorUid = server.store().findAccount("seathost_anchor").uid;
        RoomPanelPaths.of(server.store()).openAudioRoom(anchorUid, true);
        RoomPanelPaths.of(server.store()).applyForSeat(anchorUid, applicant.uid);

        // going live in an audio room (showType 1)
        ActivityLauncher.openLiveByType(home, anchorUid, "", 1, 0);
        assertTrue("room not opened", driver.runUntil(d -> d.top() instanceof PushStreamActivity
                && ((PushStreamActivity) d.top()).showControlFragment.talkController != null, 20000));
        PushStreamActivity room = (PushStreamActivity) driver.top();
        // the mic queue button of the control layer (ShowRoomFragment2: show_lianmai_layout)
        room.showControlFragment.talkController.showMicQueue(0);
        assertTrue("applicant not listed", driver.runUntil(d -> queue() != null && queue().getAdapter().getCount() == 1, 10000));
        ListView list = queue();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_voice_accept).performClick();
        assertTrue("applicant not seated", driver.runUntil(
                d -> RoomPanelPaths.of(server.store()).seatHolder(anchorUid, 1) == applicant.uid, 10000));
    }
}
