package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.garreza.CameraPreview;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.entity.PreviewSize;
import org.robolectric.shadows.ShadowCamera;
import stubchat.ChatServer;
import stubserver.Store;

/**
 * The host goes live from the camera (ActivityLauncher.openPushStream → PushStreamActivity with
 * CameraLiveFragment): the room's chat session, pk/status for the push address, the stream pushed
 * through the Zego stand-in, live status over chat (IQ 221) and HTTP (pushStatus), then stops. An
 * anchor goes live from the own card ("我的": the badge 我要开播, the push chooser); a user who is
 * no anchor gets the guide page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts' real widths keep the card's 我要开播 clear of its counters
@RunWith(RobolectricTestRunner.class)
public class HostLiveTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // the host's own uids on the shared chat server
        server.store().startUidsAt(731001);
        ChatServer.start();
    }

    @Test
    public void hostGoesLiveWithTheCameraAndStops() throws Exception {
        Store.User host = signInHost("host_live_cam");

        PushStreamActivity room = openCameraRoom(host);
        assertNotNull("no camera fragment", room.cameraLiveFragment);
        assertTrue("chat not joined", driver.waitFor(d -> room.chatConnected, 15000));
        // the 221 the host sent comes back through the room's chat and the room is live on the server
        assertTrue("live status not back over chat",
                driver.waitFor(d -> room.roomInfo.getLive_status() == 1, 15000));
        assertTrue("not live on the server", driver.runUntil(d -> liveStatus(host.uid) == 1, 5000));
        // a viewer's device finds the host's camera stream in the room
        assertTrue("no stream pushed", driver.waitFor(d -> streamsIn(host.uid).contains(String.valueOf(host.uid)), 5000));
        // a call rings on the host's phone: a viewer playing the stream hears the host's mic go quiet
        callPausesTheMic(room, host.uid, String.valueOf(host.uid));

        room.exitRoom();
        assertTrue("no stop dialog", driver.tap(R.id.btn_custom_notice_dialog_right));
        assertTrue("room not closed", driver.runUntil(d -> !(d.top() instanceof PushStreamActivity), 5000));
        assertTrue("still live", driver.runUntil(d -> liveStatus(host.uid) == 2, 5000));
    }

    /** A phone with one camera: the camera switch finds no other camera and the preview runs on. */
    @Test
    public void switchingTheCameraOnAPhoneWithOneCameraKeepsThePreview() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraPreview preview = new CameraPreview();
        SurfaceTexture texture = new SurfaceTexture(0);
        try {
            preview.setPreviewSize(new PreviewSize(720, 1280, 15));
            preview.startPreview(RuntimeEnvironment.getApplication(), texture);
            assertEquals(CameraManager.State.PREVIEW, CameraManager.getInstance().getState());
            preview.switchCamera(texture);
            assertEquals(CameraManager.State.PREVIEW, CameraManager.getInstance().getState());
        } finally {
            CameraManager.getInstance().releaseCamera();
            CameraManager.getInstance().getCameraConfigs().clear();
        }
    }

    @Test
    public void hostGoesLiveAudioOnlyAndPausesOnACall() throws Exception {
        Store.User host = signInHost("host_live_audio");

        // the own card's "audio live" choice
        ActivityLauncher.openLiveByType((HomeActivity) driver.top(), host.uid, "", 1, 666);
        PushStreamActivity room = hostRoom();
        assertNotNull("no audio push fragment", room.audioPushFragment);
        assertTrue("audio room not live", driver.waitFor(d -> room.roomInfo.getLive_status() == 1, 20000));
        assertEquals(1, liveStatus(host.uid));
        String stream = host.uid + "_" + host.uid;
        assertTrue("no audio stream pushed", driver.waitFor(d -> streamsIn(host.uid).contains(stream), 5000));

        // a viewer's device plays the stream; a call rings on the host's phone, then ends
        callPausesTheMic(room, host.uid, stream);

        room.exitRoom();
        assertTrue("no stop dialog", driver.tap(R.id.btn_custom_notice_dialog_right));
        assertTrue("still live", driver.runUntil(d -> liveStatus(host.uid) == 2, 5000));
    }

    @Test
    public void pushRefusedByTheStreamingServerShowsTheErrorDialog() throws Exception {
        Store.User host = signInHost("host_live_refused");
        // another device already pushes the room's stream
        ZegoLiveRoom otherDevice = new ZegoLiveRoom();
        ZegoLiveRoom.setUser("other_device", "other_device");
        assertTrue(otherDevice.loginRoom("liveroom_" + host.uid, "liveroom_" + host.uid, 1, null));
        assertTrue(otherDevice.startPublishing(String.valueOf(host.uid), "", 0, "android"));

        openCameraRoom(host);
        assertTrue("no push error dialog: " + driver.texts(),
                driver.waitFor(d -> d.texts().stream().anyMatch(t -> t.contains("错误码:-105")), 30000));
        assertTrue(driver.tap(R.id.btn_custom_notice_dialog_right));
        assertTrue("room not closed", driver.runUntil(d -> !(d.top() instanceof PushStreamActivity), 5000));
        assertEquals(2, liveStatus(host.uid));
        otherDevice.logoutRoom();
    }

    @Test
    public void hostSetsBeautyFromTheCameraMenuAndTheServerKeepsIt() throws Exception {
        Store.User host = signInHost("host_live_beauty");
        PushStreamActivity room = openCameraRoom(host);
        assertTrue("not live", driver.waitFor(d -> room.roomInfo.getLive_status() == 1, 20000));

        // camera menu → beauty → the smoothing slider up by ten steps → close the panel
        assertTrue("no camera icon", driver.tap(R.id.icon_show_camera));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no camera menu", menu);
        userPause();
        menu.getContentView().findViewById(R.id.lv_camera_beauty).performClick();
        driver.step();
        // the first face item (smoothing), then its slider
        RecyclerView faces = ScreenDriver.dialog().findViewById(com.sjmedia.R.id.rv_beauty_face);
        assertTrue("no face items", driver.waitFor(d -> faces.getChildCount() > 0, 3000));
        faces.getChildAt(0).performClick();
        driver.step();
        SeekBar slider = ScreenDriver.dialog().findViewById(com.sjmedia.R.id.sb_progress);
        int before = slider.getProgress();
        for (int i = 0; i < 10; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        int after = slider.getProgress();
        assertTrue(after > before);
        userPause();
        assertTrue("panel not closed", driver.tap(com.sjmedia.R.id.v_top));
        assertTrue("beauty not saved on the server: " + after + " " + savedSmoothing(host.uid),
                driver.waitFor(d -> savedSmoothing(host.uid) == after / 100.0, 5000));
    }

    @Test
    public void anchorGoesLiveWithTheCameraFromTheOwnCard() throws Exception {
        Store.User host = openOwnCardAsAnchor("host_card_cam");
        assertTrue("no push chooser", tapUntil(R.id.rl_user_card_state, R.id.video_push_layout));
        assertTrue(driver.tap(R.id.video_push_layout));
        PushStreamActivity room = hostRoom();
        assertNotNull("no camera fragment", room.cameraLiveFragment);
        assertTrue("not live on the server", driver.waitFor(d -> liveStatus(host.uid) == 1, 20000));
        assertTrue("no stream pushed", driver.waitFor(d -> streamsIn(host.uid).contains(String.valueOf(host.uid)), 5000));
    }

    @Test
    public void anchorGoesLiveWithAudioThenWithTheCameraFromTheOwnCard() throws Exception {
        Store.User host = openOwnCardAsAnchor("host_card_audio");
        assertTrue("no push chooser", tapUntil(R.id.rl_user_card_state, R.id.audio_push_layout));
        assertTrue(driver.waitFor(d -> d.top() instanceof PushStreamActivity || touch(R.id.audio_push_layout) && false, 10000));
        PushStreamActivity room = hostRoom();
        assertNotNull("no audio push fragment", room.audioPushFragment);
        assertTrue("not live on the server", driver.waitFor(d -> liveStatus(host.uid) == 1, 20000));
        assertTrue("no audio stream pushed", driver.waitFor(d -> streamsIn(host.uid).contains(host.uid + "_" + host.uid), 5000));

        // stopped, then the camera: a camera live, not the audio room again
        assertTrue(driver.waitFor(d -> touch(R.id.btn_custom_notice_dialog_right) || touch(R.id.btn_nav_left) && false, 10000));
        assertTrue("still live", driver.runUntil(d -> !(d.top() instanceof PushStreamActivity) && liveStatus(host.uid) == 2, 5000));
        assertTrue("no push chooser", tapUntil(R.id.rl_user_card_state, R.id.video_push_layout));
        assertTrue(driver.waitFor(d -> d.top() instanceof PushStreamActivity || touch(R.id.video_push_layout) && false, 10000));
        PushStreamActivity camera = hostRoom();
        assertNotNull("no camera fragment", camera.cameraLiveFragment);
        assertTrue("no camera stream pushed", driver.waitFor(d -> streamsIn(host.uid).contains(String.valueOf(host.uid)), 20000));
        assertFalse("seats shown", camera.findViewById(R.id.rl_audio_anchor_panel).isShown());
    }

    @Test
    public void aUserWhoIsNoAnchorGetsTheGuidePage() throws Exception {
        signInHost("host_card_guide");
        assertTrue("own card not checked", openOwnCard("未认证"));
        assertTrue("no start-live badge", driver.texts().contains("我要开播"));
        ScreenDriver.later(600);
        driver.settle(600, 2000);
        assertTrue(driver.tap(R.id.rl_user_card_state));
        assertTrue("no guide page", driver.runUntil(d -> d.top() instanceof com.alsania.ui.HtmlDisplaySingleTopActivity, 5000));
        assertEquals(server.url() + "/anchor/guide.html", driver.top().getIntent().getStringExtra("url"));
    }

    /**
     * An account the site made an anchor signs in and opens "我的": the own card shows the anchor
     * check passed and the start-live badge.
     */
    private Store.User openOwnCardAsAnchor(String account) throws Exception {
        Store.User host = ScreenDriver.storeAccount(server.store(), account, "secret1", "secret1");
        synchronized (server.store()) {
            host.anchor = true;
        }
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("home not reached", driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        ChatServer.register(String.valueOf(host.uid), "secret1");
        assertTrue("own card not checked", openOwnCard("已认证"));
        assertTrue("no start-live badge", driver.texts().contains("我要开播"));
        return host;
    }

    /** Opens the "我的" tab until the own card shows the anchor check's text. */
    private boolean openOwnCard(String checkText) throws InterruptedException {
        // a tab tap within 500 ms of the last tap is dropped (Utils.isFastClick): tapped until the card shows
        return driver.waitFor(d -> d.texts().contains(checkText) || d.tap(R.id.home_bottom_tab5) && false, 15000);
    }

    /**
     * Taps the view (the app drops taps too close together) until the view waited for shows,
     * allowing what the app asks for on the way (camera, microphone).
     */
    private boolean tapUntil(int viewId, int shownId) throws InterruptedException {
        return driver.waitFor(d -> {
            d.allowPermissionRequest();
            android.app.Dialog dialog = ScreenDriver.dialog();
            if (dialog != null && dialog.findViewById(shownId) != null && dialog.findViewById(shownId).isShown()) {
                return true;
            }
            touch(viewId);
            return false;
        }, 10000);
    }

    /** A finger on the view as ScreenDriver.tap finds it: in the dialog shown, else the screen on top. */
    private boolean touch(int viewId) {
        View view = ScreenDriver.dialog() != null ? ScreenDriver.dialog().findViewById(viewId) : null;
        return driver.touch(view != null ? view : driver.top().findViewById(viewId));
    }

    /** Signs in as the host, who has a chat account: returns the host, on the home screen. */
    private Store.User signInHost(String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        Store.User host = server.store().findAccount(account);
        ChatServer.register(String.valueOf(host.uid), "secret1");
        return host;
    }

    /** Opens the host's room with the camera from the home screen (openPushStream). */
    private PushStreamActivity openCameraRoom(Store.User host) throws Exception {
        ActivityLauncher.openPushStream((HomeActivity) driver.top(), host.uid, "", 0);
        return hostRoom();
    }

    /** The host's room that the home screen opened. */
    private PushStreamActivity hostRoom() throws Exception {
        assertTrue("host room not opened: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof PushStreamActivity, 10000));
        return (PushStreamActivity) driver.top();
    }

    /**
     * A viewer's device plays the stream; a call rings on the host's phone, then ends: the viewer
     * hears the host's mic go quiet, then come back.
     */
    private void callPausesTheMic(PushStreamActivity room, int roomId, String stream) throws Exception {
        List<Integer> micStates = new ArrayList<>();
        ZegoLiveRoom listener = new ZegoLiveRoom();
        listener.setZegoLivePlayerCallback(new MicStates(micStates));
        ZegoLiveRoom.setUser("host_test_listener", "host_test_listener");
        listener.loginRoom("liveroom_" + roomId, "liveroom_" + roomId, 2, null);
        listener.startPlayingStream(stream, null);
        TelephonyManager phone = (TelephonyManager) room.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue("not paused on the call", driver.waitFor(d -> micStates.contains(10), 3000));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("not resumed after the call", driver.waitFor(d -> micStates.get(micStates.size() - 1) == 0, 3000));
        listener.logoutRoom();
    }

    /** The smoothing the server keeps for the room's host (anchorBeautyParam). */
    private static double savedSmoothing(int roomId) {
        try (InputStream in = new URL(server.url() + "/v2/yrooms/" + roomId + "/anchorBeautyParam").openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Math.round(new JSONObject(text).getJSONObject("data").optDouble("mFaceBeautyBlurLevel", -1) * 100) / 100.0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the remote mic states a player is told of. */
    private static final class MicStates implements IZegoLivePlayerCallback2 {
        private final List<Integer> states;

        MicStates(List<Integer> states) {
            this.states = states;
        }

        @Override
        public void onRemoteMicStatusUpdate(String streamID, int status, int reason) {
            states.add(status);
        }

        @Override
        public void onVideoDecoderError(int codecID, int errorCode, String streamID) {
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {
        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String streamID) {
        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String streamID) {
        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats stats) {
        }

        @Override
        public void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {
        }

        @Override
        public void onRemoteSpeakerStatusUpdate(String streamID, int status, int reason) {
        }

        @Override
        public void onPlayStateUpdate(int stateCode, String streamID) {
        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
        }

        @Override
        public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
        }

        @Override
        public void onVideoSizeChangedTo(String streamID, int width, int height) {
        }
    }

    /** The streams a viewer's device finds in the room's Zego room. */
    private static List<String> streamsIn(int roomId) {
        List<String> found = new ArrayList<>();
        ZegoLiveRoom viewer = new ZegoLiveRoom();
        ZegoLiveRoom.setUser("host_test_viewer", "host_test_viewer");
        viewer.loginRoom("liveroom_" + roomId, "liveroom_" + roomId, 2, (code, streams) -> {
            for (ZegoStreamInfo info : streams) {
                found.add(info.streamID);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        viewer.logoutRoom();
        return found;
    }

    /** A user's next tap comes after the app's double-tap guards (500 ms, on both clocks). */
    private void userPause() throws InterruptedException {
        driver.settle(600, 2000);
        ScreenDriver.later(600);
    }

    /** The room's live status as the server gives it to anyone entering (initialRooms). */
    static int liveStatus(int roomId) {
        try (InputStream in = new URL(server.url() + "/v2/yrooms/" + roomId + "/initialRooms").openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text).getJSONObject("data").getInt("live_status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
