package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/**
 * Changing one's avatar: from the own card ("我的": the avatar, then 从相册选择) with a picture
 * picked in the gallery, and from the profile screen (更换头像, then 拍照) with a photo the camera
 * took. The gallery and the camera are other apps: their answer is the activity result they give
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends ScreenTest {

    /** The pictures given are of a size no drawable of the app has. */
    private static final int PICTURE_SIDE = 77;

    public static byte[] picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_SIDE, PICTURE_SIDE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Signs in and opens the "我的" tab: returns on the home screen with the own card shown. */
    private HomeActivity openOwnCard(String account, String nickname, long birthday) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        Store.User me = server.store().findAccount(account);
        server.store().setNickname(me, nickname);
        synchronized (server.store()) {
            me.birthday = birthday;
        }
        // a tab tap within 500 ms of the last tap is dropped (Utils.isFastClick): tapped until the card shows
        assertTrue("own card not loaded", driver.waitFor(d -> {
            if (!d.texts().contains(nickname)) {
                d.tap(R.id.home_bottom_tab5);
            }
            return d.texts().contains(nickname);
        }, 10000));
        return home;
    }

    /** The request the screen started for another app (gallery, camera, cropper), once it is there. */
    static ShadowActivity.IntentForResult otherApp(ScreenDriver driver, Activity activity, String action) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(action + " not started", driver.runUntil(d -> {
            d.allowPermissionRequest();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && action.equals(next.intent.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /** The view shows a bitmap that is none of the app's drawables (the last layer of a fade). */
    public static boolean showsPicture(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(((TransitionDrawable) drawable).getNumberOfLayers() - 1);
        }
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() == -1;
    }

    private static long yearsAgo(int years) {
        return System.currentTimeMillis() / 1000 - years * 366L * 24 * 3600;
    }

    @Test
    public void pictureFromTheGalleryBecomesTheCardsAvatar() throws Exception {
        HomeActivity home = openOwnCard("share_avatar_gallery", "换头像的人", yearsAgo(25));
        Store.User me = server.store().findAccount("share_avatar_gallery");
        String before = me.avatar;
        assertTrue(driver.tap(R.id.iv_avator_icon));
        assertTrue("no choice of gallery or camera", driver.tap(R.id.btn_one));
        ShadowActivity.IntentForResult pick = otherApp(driver, home, Intent.ACTION_PICK);

        Uri chosen = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/4711");
        shadowOf(home.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture(Color.RED)));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        assertTrue("avatar not uploaded", driver.waitFor(d -> !before.equals(me.avatar), 10000));
        // the card loads the profile again and keeps the server's avatar in the stored login
        assertTrue("new avatar not taken", driver.waitFor(d ->
                me.avatar.equals(PrefsHelper.loadLoginUser(RuntimeEnvironment.getApplication()).getAvatar()), 10000));
        // the card shows the picture, no longer the default head
        ImageView icon = home.findViewById(R.id.iv_avator_icon);
        assertTrue("new avatar not shown on the card", driver.waitFor(d -> showsPicture(icon), 10000));
    }

    @Test
    public void photoFromTheCameraIsUploadedFromTheProfile() throws Exception {
        storageOfFirstStart();
        openOwnCard("share_avatar_camera", "拍头像的人", yearsAgo(25));
        Store.User me = server.store().findAccount("share_avatar_camera");
        String before = me.avatar;
        assertTrue(driver.runUntil(d -> d.tap(R.id.iv_nav_right), 5000));
        assertTrue("profile not shown", driver.runUntil(d -> d.top() instanceof ProfileActivity
                && d.texts().contains("拍头像的人"), 10000));
        ProfileActivity profile = (ProfileActivity) driver.top();
        assertTrue("no change-avatar button", driver.runUntil(d -> d.tap(R.id.btn_profile_change_auth_avatar), 5000));
        assertTrue("no choice of gallery or camera", driver.tap(R.id.btn_two));
        ShadowActivity.IntentForResult capture = otherApp(driver, profile, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // the camera app writes the photo where it was asked to
        File photo = new File(PhotoFileHelper.cameraPath);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(picture(Color.BLUE));
        }
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue("avatar not uploaded", driver.waitFor(d -> !before.equals(me.avatar), 10000));
        assertTrue(driver.waitFor(d -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ImageView avatar = profile.findViewById(R.id.iv_profile_user_avator);
        assertTrue("new avatar not shown", avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals("not the photo taken", PICTURE_SIDE + "x" + PICTURE_SIDE, shown.getWidth() + "x" + shown.getHeight());
    }
}
