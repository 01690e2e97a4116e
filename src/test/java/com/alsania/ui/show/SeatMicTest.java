package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The anchor's mic and seat invitations in an audio room with seats (PushStreamActivity, its
 * AudioFunctionPanel): the function menu's mic entry closes the anchor's mic (seat action 5), the
 * room is told (event 236, subtype 50) and the menu then shows it closed; a listener's card
 * invites the listener to a seat (seat/invite), and its manage menu makes the listener the room's
 * host (seat action 17).
 */
@RunWith(RobolectricTestRunner.class)
public class SeatMicTest extends RoomTest {

    /** Goes live in an audio room with seats and waits for its seat area (SeatHostTest.goLive). */
    private PushStreamActivity goLive(String account) throws Exception {
        BaseActivity home = driver.startSignedIn(server.store(), account);
        int anchorUid = server.store().findAccount(account).uid;
        RoomPanelPaths.of(server.store()).openAudioRoom(anchorUid, true);
        ActivityLauncher.openLiveByType(home, anchorUid, "", 1, 0);
        assertTrue("room not opened", driver.runUntil(d -> d.top() instanceof PushStreamActivity, 20000));
        PushStreamActivity room = (PushStreamActivity) driver.top();
        assertTrue("seat area not shown", driver.waitFor(d -> room.findViewById(R.id.rl_audio_anchor_panel) != null
                && room.findViewById(R.id.rl_audio_anchor_panel).isShown() && room.chatConnected, 20000));
        return room;
    }

    private static boolean shown(int viewId) {
        return ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(viewId) != null
                && ScreenDriver.dialog().findViewById(viewId).isShown();
    }

    /** Taps the button until the dialog holding viewId shows (the room drops taps too close together). */
    private boolean tapUntilShown(int buttonId, int viewId) throws InterruptedException {
        return driver.waitFor(d -> shown(viewId) || d.tap(buttonId) && false, 10000);
    }

    @Test
    public void anchorClosesTheMicFromTheMenu() throws Exception {
        goLive("seatmic_anchor1");
        int anchorUid = server.store().findAccount("seatmic_anchor1").uid;
        assertTrue("no function menu", tapUntilShown(R.id.icon_show_menu, R.id.rl_mic_state));
        assertEquals("开麦", ((TextView) ScreenDriver.dialog().findViewById(R.id.tv_mic_state)).getText().toString());
        assertTrue("mic not closed", driver.waitFor(d -> !RoomPanelPaths.of(server.store()).anchorMicOpen(anchorUid)
                || d.tap(R.id.rl_mic_state) && false, 10000));
        // the room's message comes back: the menu now shows the mic closed
        assertTrue("menu not showing the closed mic", driver.waitFor(d -> {
            if (shown(R.id.tv_mic_state)) {
                return "闭麦".contentEquals(((TextView) ScreenDriver.dialog().findViewById(R.id.tv_mic_state)).getText());
            }
            d.tap(R.id.icon_show_menu);
            return false;
        }, 10000));
    }

    /** The anchor goes live; the listener's card opens, as a tap on the listener's name opens it. */
    private Store.User openListenersCard(String anchor, String listenerAccount) throws Exception {
        Store.User listener = RoomBoxTest.anchor(server, listenerAccount);
        goLive(anchor);
        EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                new ShowDialogEvent.ShowDialogParams(listener.uid)));
        return listener;
    }

    @Test
    public void anchorInvitesAListenerFromTheCard() throws Exception {
        Store.User listener = openListenersCard("seatmic_anchor2", "seatmic_listener2");
        int anchorUid = server.store().findAccount("seatmic_anchor2").uid;
        assertTrue("no invite on the card", driver.waitFor(d -> shown(R.id.tv_invite_chat_room), 10000));
        assertTrue("not invited", driver.waitFor(d -> RoomPanelPaths.of(server.store()).isInvited(anchorUid, listener.uid)
                || d.tap(R.id.tv_invite_chat_room) && false, 10000));
    }

    @Test
    public void anchorMakesAListenerTheRoomsHostFromTheCard() throws Exception {
        Store.User listener = openListenersCard("seatmic_anchor3", "seatmic_listener3");
        int anchorUid = server.store().findAccount("seatmic_anchor3").uid;
        // manage on the card (ManagerMenuPopup), then "设为主持人" (seat action 17)
        assertTrue("manage menu not shown", driver.waitFor(d -> shown(R.id.tv_user_profile_to_audio_room_manager)
                || d.tap(R.id.view_user_profile_manage) && false, 10000));
        assertEquals("设为主持人", ((TextView) ScreenDriver.dialog().findViewById(R.id.tv_user_profile_to_audio_room_manager))
                .getText().toString());
        assertTrue("not made host", driver.waitFor(d -> RoomPanelPaths.of(server.store()).isManager(anchorUid, listener.uid)
                || d.tap(R.id.tv_user_profile_to_audio_room_manager) && false, 10000));
    }
}
