package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;
import com.media.live.IndexedLabel;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubchat.ChatServer;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * PK between two hosts' rooms: the host invites another room from the PK panel
 * (PkLaunchingManager, pk/create), the other host accepts (pk/accept); a host whose room is in a
 * running PK goes live into it (pk/status → CameraLiveFragment.startMultiPkRtc →
 * LiveStreamPublisher in the PK's Zego room).
 */
@RunWith(RobolectricTestRunner.class)
public class PkLaunchTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // the host's own uids on the shared chat server
        server.store().startUidsAt(732001);
        ChatServer.start();
    }

    @Test
    public void hostInvitesARoomToPkAndTheOtherHostAccepts() throws Exception {
        Store.User other = server.store().addUser("pk_invite_other");
        String otherSession = server.store().openSession(other);
        PushStreamActivity room = goLive(driver, "pk_invite_host");
        Store.User host = server.store().findAccount("pk_invite_host");

        invite(driver, other);

        // the invited host finds the invitation and accepts it
        JSONArray invitations = get("v2/ygames/pkgame/pks?roomid=" + other.uid, otherSession)
                .getJSONObject("data").getJSONArray("entities");
        assertEquals(1, invitations.length());
        assertEquals(other.uid, invitations.getJSONObject(0).getInt("roomId"));
        int pkId = invitations.getJSONObject(0).getInt("pkid");
        assertEquals(0, get("v2/ygames/pkgame/pk/accept?roomId=" + other.uid + "&pkId=" + pkId, otherSession)
                .getJSONObject("status").getInt("statuscode"));
        assertEquals(1, get("v2/ygames/pkgame/pks?roomid=" + host.uid, otherSession)
                .getJSONObject("data").getJSONArray("entities").getJSONObject(0).getInt("status"));
    }

    @Test
    public void hostGoesLiveIntoARunningPk() throws Exception {
        PushStreamActivity room = liveInAgreedPk("pk_run");
        assertTrue("not laid out for PK",
                driver.waitFor(d -> room.findViewById(R.id.liveView).getLayoutParams().width < room.getResources().getDisplayMetrics().widthPixels, 5000));
    }

    // in a running PK the host sets the other host's volume from the camera menu: reopened, the
    // slider stands where the host left it and the volume stays the one set
    @Test
    public void pkVolumeStaysAsTheHostSetIt() throws Exception {
        liveInAgreedPk("pk_voice");

        SeekBar slider = openVoice(driver);
        assertTrue(driver.touch(slider));
        int set = slider.getProgress();
        int volume = IndexedLabel.DEFAULT_VOLUME;
        assertTrue("slider not moved: " + set, set > 0 && set < 100);
        ScreenDriver.dialog().onBackPressed();

        assertEquals(set, openVoice(driver).getProgress());
        assertEquals(volume, IndexedLabel.DEFAULT_VOLUME);
    }

    /**
     * A PK agreed earlier from both hosts' devices (accounts name + "_host", name + "_other"): the
     * host starts the app and goes live, and its camera goes into the PK's Zego room next to the
     * other host's stream. Returns the host's room.
     */
    private PushStreamActivity liveInAgreedPk(String name) throws Exception {
        Store.User other = server.store().addUser(name + "_other");
        Store.User host = ScreenDriver.storeAccount(server.store(), name + "_host", "secret1", "secret1");
        String hostSession = server.store().openSession(host);
        String otherSession = server.store().openSession(other);
        JSONObject created = get("v2/ygames/pkgame/pk/create?roomId=" + host.uid + "&roomIds=" + other.uid
                + "&pkType=0&pkTime=300", hostSession);
        int pkId = created.getJSONObject("data").getJSONObject("basedata").getInt("pkId");
        get("v2/ygames/pkgame/pk/accept?roomId=" + other.uid + "&pkId=" + pkId, otherSession);
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue(driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        PushStreamActivity room = openRoom(driver, host);
        assertTrue("not in the PK room", driver.waitFor(d -> streamsIn("xiuse" + pkId).contains(String.valueOf(host.uid)), 20000));
        return room;
    }

    /** The host opens the voice setting from the camera menu by finger; returns its slider. */
    static SeekBar openVoice(ScreenDriver driver) throws InterruptedException {
        View icon = driver.top().findViewById(R.id.icon_show_camera);
        // a touch within a second of the last click is ignored: touched again until it answers
        assertTrue("no camera menu", driver.waitFor(d -> {
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && menu.isShowing() || d.touch(icon) && false;
        }, 100, 10000));
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_camera_voice);
        assertTrue("no voice setting", driver.waitFor(d -> ScreenDriver.dialog() != null || d.touch(item) && false, 100, 10000));
        return ScreenDriver.dialog().findViewById(R.id.voice_setting_seekbar);
    }

    /** The host signs in and goes live from the own room (shared with the other PK tests). */
    static PushStreamActivity goLive(ScreenDriver driver, String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        Store.User host = server.store().findAccount(account);
        PushStreamActivity room = openRoom(driver, host);
        assertTrue("not live", driver.waitFor(d -> room.roomInfo.getLive_status() == 1, 20000));
        return room;
    }

    static PushStreamActivity openRoom(ScreenDriver driver, Store.User host) throws Exception {
        ChatServer.register(String.valueOf(host.uid), "secret1");
        ActivityLauncher.openPushStream((HomeActivity) driver.top(), host.uid, "", 0);
        assertTrue("host room not opened: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof PushStreamActivity, 10000));
        return (PushStreamActivity) driver.top();
    }

    /** The host invites the others' rooms from the PK panel's specified tab: it shows matching. */
    static void invite(ScreenDriver driver, Store.User... others) throws Exception {
        assertTrue("no PK icon", driver.tap(R.id.icon_show_pk));
        Dialog panel = ScreenDriver.dialog();
        assertTrue("no PK panel", panel != null);
        userPause(driver);
        assertTrue(driver.tap(R.id.tv_pk_type_specified));
        // each PK type with the coins it starts from (the site's resource tables)
        assertTrue(driver.texts().toString(), driver.texts().contains("100秀币起"));
        assertTrue(driver.texts().toString(), driver.texts().contains("1000秀币起"));
        int[] inputs = {R.id.et_pk_first_id, R.id.et_pk_second_id, R.id.et_pk_third_id};
        for (int i = 0; i < others.length; i++) {
            ((EditText) panel.findViewById(inputs[i])).setText(String.valueOf(others[i].uid));
        }
        userPause(driver);
        assertTrue(driver.tap(R.id.startMathLayout));
        View matching = panel.findViewById(R.id.start_random_matching_layout);
        assertTrue("not matching", driver.waitFor(d -> matching.getVisibility() == View.VISIBLE, 5000));
    }

    /** A viewer with 1000 coins in the wallet; returns the session of the viewer's own device. */
    static String viewerWithCoins(String account) throws Exception {
        Store.User viewer = server.store().addUser(account);
        String viewerSession = server.store().openSession(viewer);
        StorePaths.of(server.store()).wallet(viewer.uid).money = 1000;
        return viewerSession;
    }

    /** The site's PK length and show time, short for a test class that runs a PK to its end (seconds). */
    static void shortPkLength() {
        System.setProperty("showself.pk.seconds", "6");
        System.setProperty("showself.pk.showSeconds", "1");
    }

    static void clearPkLength() {
        System.clearProperty("showself.pk.seconds");
        System.clearProperty("showself.pk.showSeconds");
    }

    /** The streams a viewer's device finds in a Zego room. */
    static List<String> streamsIn(String zegoRoom) {
        List<String> found = new ArrayList<>();
        ZegoLiveRoom viewer = new ZegoLiveRoom();
        ZegoLiveRoom.setUser("pk_test_viewer", "pk_test_viewer");
        viewer.loginRoom(zegoRoom, zegoRoom, 2, (code, streams) -> {
            for (ZegoStreamInfo info : streams) {
                found.add(info.streamID);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        viewer.logoutRoom();
        return found;
    }

    /** A user's next tap comes after the app's double-tap guards (500 ms, on both clocks). */
    static void userPause(ScreenDriver driver) throws InterruptedException {
        driver.settle(600, 2000);
        ScreenDriver.later(600);
    }
}
