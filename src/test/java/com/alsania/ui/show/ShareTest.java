package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alsania.dynamicspace.DynamicSpaceTest;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.PhotoScrollTest;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.activity.card.AlbumActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.photo.RemoteImageLoader;
import com.alsania.utils.XmppManager;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.ProfilePaths;
import stubserver.SharePaths;
import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * Sharing through SocialManager to QQ (the QQ app is on the device): a photo from the photo viewer
 * (PhotoScrollActivity's share sheet), the room from the treasure box (show.utils.ShareHelper), a
 * screenshot taken in the room (ScreenshotHelper's dialog, show.utils.helper.ShareHelper); and
 * signing in with QQ through the same SocialManager from the login list. The QQ app is another
 * app: the share or sign-in is the request the app starts for it, and QQ's answer is the activity
 * result it gives back; a share done is then reported to the server. Also the room to WeChat
 * (WeChat on the device), and the WeChat thumbnails from an address that serves no picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends RoomTest {

    private ServiceController<ShowselfService> service;

    @Before
    public void installQq() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        } else {
            XmppManager.getInstance().disconnect();
        }
    }

    /** The request the screen started for the QQ app, once it is there. */
    private ShadowActivity.IntentForResult qqRequest(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue("QQ not asked", driver.waitFor(d -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && "com.tencent.mobileqq".equals(next.intent.getComponent().getPackageName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    private static boolean reported(int uid, int source) {
        List<SharePaths.Report> reports = SharePaths.of(server.store()).reports(uid);
        return !reports.isEmpty() && reports.get(reports.size() - 1).source == source;
    }

    @Test
    public void ownPhotoSharedToQq() throws Exception {
        driver.startSignedIn(server.store(), "share_photo");
        Store.User me = server.store().findAccount("share_photo");
        server.store().setNickname(me, "晒图的人");
        SocialHandlers.of(server.store()).addPhoto(me.uid, "分享这张", false);
        // a tab tap within 500 ms of the last tap is dropped (Utils.isFastClick): tapped until the card shows
        assertTrue("own card not loaded", driver.waitFor(d -> {
            if (d.top().findViewById(R.id.rl_photo) == null || !d.top().findViewById(R.id.rl_photo).isShown()) {
                d.tap(R.id.home_bottom_tab5);
            }
            return d.top().findViewById(R.id.rl_photo) != null && d.top().findViewById(R.id.rl_photo).isShown();
        }, 10000));
        assertTrue(driver.waitFor(d -> d.tap(R.id.rl_photo) && d.top() instanceof AlbumActivity, 5000));
        // 随手拍 opens on the dynamics: its album tab
        assertTrue(driver.tap(R.id.tv_album_photo));
        assertTrue("album not loaded", driver.waitFor(d -> {
            RecyclerView grid = d.top().findViewById(R.id.rv_album);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
        }, 10000));
        PhotoScrollTest.openFirstPhoto(driver);
        Activity viewer = driver.top();

        assertTrue(driver.tap(R.id.fl_photoscroll_share));
        assertTrue("no share sheet", driver.tap(R.id.share_qq));
        ShadowActivity.IntentForResult share = qqRequest(viewer);
        assertEquals("晒图的人的照片", share.intent.getStringExtra("title"));
        assertEquals("快来看看晒图的人的照片", share.intent.getStringExtra("summary"));
        assertTrue(share.intent.getStringExtra("targetUrl").startsWith(server.url()));

        shadowOf(viewer).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        String done = viewer.getString(R.string.share_success);
        assertTrue("no success shown", driver.waitFor(d -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue("share not reported", driver.waitFor(d -> reported(me.uid, 4), 10000));
    }

    /** One's own post, from the own card's 随手拍: its "分享" opens the share sheet, QQ takes it. */
    @Test
    public void ownPostSharedToQq() throws Exception {
        driver.startSignedIn(server.store(), "share_post");
        Store.User me = server.store().findAccount("share_post");
        SocialHandlers.of(server.store()).addPhoto(me.uid, "分享这条动态", true);
        View row = DynamicSpaceTest.mySpaceRow(driver, "分享这条动态");
        Activity space = driver.top();
        assertEquals("分享", ((TextView) row.findViewById(R.id.sendMessageTv)).getText().toString());
        row.findViewById(R.id.sendMessageLl).performClick();
        assertTrue("no share sheet", driver.tap(R.id.iv_share_qq));
        ShadowActivity.IntentForResult share = qqRequest(space);
        assertEquals("我在看直播", share.intent.getStringExtra("title"));
        assertEquals(server.url() + "/share/user", share.intent.getStringExtra("targetUrl"));

        shadowOf(space).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        String done = space.getString(R.string.share_success);
        assertTrue("no success shown", driver.waitFor(d -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue("share not reported", driver.waitFor(d -> reported(me.uid, 4), 10000));
    }

    @Test
    public void roomSharedToQqFromTheTreasureBox() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "share_room_anchor");
        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "share_room_viewer", anchor, 0);
        RoomBoxTest.openTool(driver, "分享");
        while (shadowOf(room).getNextStartedActivityForResult() != null) {
            // screens the room opened before: not the share
        }
        assertTrue("no share sheet", RoomBoxTest.tapUntil(driver, R.id.iv_share_qq, d ->
                shadowOf(room).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult share = qqRequest(room);
        assertEquals("来我的直播间", share.intent.getStringExtra("title"));
        assertTrue(share.intent.getStringExtra("targetUrl").endsWith("roomid=" + anchor.uid));

        shadowOf(room).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        String done = room.getString(R.string.share_success);
        assertTrue("no success shown", driver.waitFor(d -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        int viewer = server.store().findAccount("share_room_viewer").uid;
        assertTrue("share not reported", driver.waitFor(d -> reported(viewer, 4), 10000));
        List<SharePaths.Report> reports = SharePaths.of(server.store()).reports(viewer);
        assertEquals(anchor.uid, reports.get(reports.size() - 1).anchorUid);
    }

    /** WeChat on the device: its package, signed as the WeChat open SDK checks it. */
    private static void installWeChat() throws Exception {
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Whether the WeChat SDK has sent a request to the WeChat app: it sends it by a pending intent,
     * whose activity start the driver's steps take off the started list, and logs it as it sends it.
     */
    private static boolean weChatAsked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.MMessageAct")) {
            if (item.msg.startsWith("send mm message") && item.msg.contains("cmp=com.tencent.mm/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The room to WeChat Moments from the treasure box while the anchor's avatar address serves no
     * picture (a page): the thumbnail is left out, the app says so, and the share still goes to WeChat.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decode: the page is no picture
    public void roomSharedToWeChatMomentsWhenTheAvatarIsNoPicture() throws Exception {
        installWeChat();
        Store.User anchor = RoomBoxTest.anchor(server, "share_wx_anchor");
        ProfilePaths.of(server.store()).keepAvatar(server, server.store(), anchor,
                "<html><body>Not Found</body></html>".getBytes("UTF-8"));
        RoomBoxTest.enterRoom(driver, server, "share_wx_viewer", anchor, 0);
        RoomBoxTest.openTool(driver, "分享");
        assertTrue("no share sheet", RoomBoxTest.tapUntil(driver, R.id.iv_share_wx_space,
                d -> "获取网络图片失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("WeChat not asked", driver.waitFor(d -> weChatAsked(), 10000));
    }

    /**
     * The WeChat friend share's thumbnail (the mini-program card's, downloaded on the share's
     * thread) from an address that serves no picture: none, as when the download fails.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decode: the page is no picture
    public void weChatThumbnailOfNoPictureIsNone() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "share_thumb_anchor");
        String page = ProfilePaths.of(server.store()).keepAvatar(server, server.store(), anchor,
                "<html><body>Not Found</body></html>".getBytes("UTF-8"));
        assertNull(RemoteImageLoader.downloadBytes(page, 128));
    }

    @Test
    public void signInWithQqMakesTheAccountAndReachesHome() throws Exception {
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("login list not reached", driver.runUntil(d -> d.top() instanceof LoginListActivity, 10000));
        Activity list = driver.top();
        assertTrue(driver.tap(R.id.agreement_check_box));
        // a tap within 500 ms of the last one is dropped (Utils.isFastClick)
        driver.waitFor(d -> false, 600);
        assertTrue(driver.tap(R.id.rl_login_list_qq_login));
        ShadowActivity.IntentForResult login = qqRequest(list);
        // QQ answers with the user's open id and a token for this app
        JSONObject answer = new JSONObject().put("openid", "share_qq_user").put("access_token", "qq-token-1")
                .put("expires_in", 7776000);
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", answer.toString()));
        assertTrue("home not reached", driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        // the app signs in with the account "qq" + open id, and the server made it
        Store.User user = server.store().findAccount("qqshare_qq_user");
        assertTrue("no account made for the QQ user", user != null && user.loginType == 2
                && "share_qq_user".equals(user.openId));
    }

    /** The phone's picture store, as far as the screenshot watcher asks it: the newest picture. */
    public static class PictureStore extends ContentProvider {
        static volatile File newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATA});
            if (newest != null) {
                cursor.addRow(new Object[]{newest.lastModified() / 1000, newest.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotInTheRoomSharedToQq() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "share_shot_anchor");
        HomeActivity home = driver.startSignedIn(server.store(), "share_shot_viewer");
        ActivityLauncher.openRoomStream(home, anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).anchor != null, 20000));
        PullStreamActivity room = (PullStreamActivity) driver.top();

        // the service the start asked for runs; the user leaves the app and comes back to the room
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !ShowselfService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue("the start did not start ShowselfService", started != null);
        service = Robolectric.buildService(ShowselfService.class, started).create();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(room);
        instrumentation.callActivityOnStop(room);
        instrumentation.callActivityOnStop(home);
        driver.step();
        instrumentation.callActivityOnRestart(room);
        instrumentation.callActivityOnStart(room);
        instrumentation.callActivityOnResume(room);
        driver.step();
        assertTrue("the app did not come back to the foreground", ShowselfService.inForeground);

        // a screenshot lands in the phone's pictures
        Robolectric.buildContentProvider(PictureStore.class).create(MediaStore.AUTHORITY);
        File shot = new File(app.getExternalFilesDir(null), "Pictures/Screenshots/Screenshot_room.png");
        shot.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PictureStore.newest = shot;
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // the screenshot is offered for sharing a moment later
        assertTrue("no screenshot dialog", driver.waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.pop_share_qq) != null, 10000));
        while (shadowOf(room).getNextStartedActivityForResult() != null) {
            // screens the room opened before: not the share
        }
        assertTrue(RoomBoxTest.tapUntil(driver, R.id.pop_share_qq, d ->
                shadowOf(room).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult share = qqRequest(room);
        assertEquals(5, share.intent.getIntExtra("req_type", 0)); // a picture only
        assertTrue(new File(share.intent.getStringExtra("imageLocalUrl")).isFile());

        shadowOf(room).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        String done = room.getString(R.string.share_success);
        assertTrue("no success shown", driver.waitFor(d -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        int viewer = server.store().findAccount("share_shot_viewer").uid;
        assertTrue("share not reported", driver.waitFor(d -> reported(viewer, 4), 10000));
    }
}
