package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.activity.card.AlbumActivity;
import com.alsania.ui.photo2.ReportPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * The photo viewer PhotoScrollActivity, opened from a card's album as CardPhotoFragment opens it:
 * praise another user's photo, report it from the "more" menu; delete one's own
 * photo from the own album ("我的" → 随手拍 → 相册).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoScrollTest extends ScreenTest {

    private static int photos(ScreenDriver d) {
        RecyclerView grid = d.top().findViewById(R.id.rv_album);
        return grid == null || grid.getAdapter() == null || !grid.isShown() ? -1 : grid.getAdapter().getItemCount();
    }

    /** Taps the first photo of the album grid on the top screen: the photo viewer opens. */
    public static void openFirstPhoto(ScreenDriver driver) throws Exception {
        RecyclerView grid = driver.top().findViewById(R.id.rv_album);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).findViewById(R.id.album_image_1).performClick();
        assertTrue(driver.runUntil(d -> d.top() instanceof PhotoScrollActivity, 5000));
    }

    /** The own album ("我的" → 随手拍 → 相册) with its one photo, and the photo in the viewer. */
    private PhotoScrollActivity openOwnPhoto() throws Exception {
        driver.settle(600, 3000); // a tap within 500 ms of the last one is dropped (Utils.isFastClick)
        assertTrue(driver.tap(R.id.home_bottom_tab5));
        assertTrue(driver.runUntil(d -> d.top().findViewById(R.id.rl_photo) != null, 5000));
        driver.settle(300, 3000);
        assertTrue(driver.tap(R.id.rl_photo));
        assertTrue(driver.runUntil(d -> d.top() instanceof AlbumActivity, 10000));
        // 随手拍 opens on the dynamics: its album tab
        assertTrue(driver.tap(R.id.tv_album_photo));
        assertTrue(driver.runUntil(d -> photos(d) == 1, 10000));
        openFirstPhoto(driver);
        return (PhotoScrollActivity) driver.top();
    }

    /** Another user's card, its dynamics tab, the album in it, first photo. */
    private void openOthersPhoto(String account, String owner) throws Exception {
        Store.User other = server.store().addUser(owner);
        server.store().setNickname(other, "晒照片的人");
        SocialHandlers.of(server.store()).addPhoto(other.uid, "海边", false);
        HomeActivity home = driver.startSignedIn(server.store(), account);
        home.startActivity(new Intent(home, CardActivity.class).putExtra("id", other.uid));
        assertTrue(driver.runUntil(d -> d.top() instanceof CardActivity && d.texts().contains("ID:  " + other.uid), 10000));
        assertTrue(driver.tap(R.id.card_tab2));
        assertTrue(driver.runUntil(d -> d.tap(R.id.tv_album_photo), 10000));
        assertTrue(driver.runUntil(d -> photos(d) == 1, 10000));
        openFirstPhoto(driver);
    }

    @Test
    public void praiseAnotherUsersPhoto() throws Exception {
        openOthersPhoto("social_photo_fan", "social_photo_owner1");
        assertTrue(driver.tap(R.id.fl_photoscroll_praise));
        assertTrue(driver.runUntil(d -> "1".equals(((TextView) d.top().findViewById(R.id.tv_photoscroll_praise_number)).getText().toString()), 10000));
        // with the closeness a praise earns, from the rules the app fetched as it started
        assertEquals("已赞！亲密度+1", ShadowToast.getTextOfLatestToast());
        assertTrue(!driver.top().findViewById(R.id.fl_photoscroll_praise).isEnabled());
    }

    /** Saving another user's photo, the user refuses the storage permission: the praise tapped next still goes out. */
    @Test
    public void praiseAfterRefusingToSave() throws Exception {
        openOthersPhoto("social_photo_refuser", "social_photo_owner5");
        PhotoScrollActivity viewer = (PhotoScrollActivity) driver.top();
        shadowOf(viewer.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(driver.waitFor(d -> d.touch(d.top().findViewById(R.id.btn_nav_right_more)) && ScreenDriver.dialog() != null, 5000));
        // 保存, then the system asks and the user refuses
        assertTrue(driver.touch(ScreenDriver.dialog().findViewById(R.id.bt_men)));
        ShadowActivity.PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
        assertTrue("no permission asked", asked != null);
        viewer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        driver.step();
        // the note about the refused permission, closed with back
        ScreenDriver.dialog().onBackPressed();
        driver.step();
        TextView count = viewer.findViewById(R.id.tv_photoscroll_praise_number);
        assertTrue("praise not sent", driver.waitFor(d -> {
            d.touch(viewer.findViewById(R.id.fl_photoscroll_praise));
            return "1".equals(count.getText().toString());
        }, 10000));
    }

    @Test
    public void reportFromTheMoreMenu() throws Exception {
        openOthersPhoto("social_photo_reporter2", "social_photo_owner2");
        assertTrue(driver.tap(R.id.btn_nav_right_more));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_all).performClick();
        assertTrue(driver.runUntil(d -> d.top() instanceof ReportPhotoActivity, 5000));
        ((EditText) driver.top().findViewById(R.id.et_report_photo_content)).setText("不是本人照片");
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(driver.runUntil(d -> d.top() instanceof PhotoScrollActivity
                && d.top().getString(R.string.report_send_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Own album, a photo, 保存: the picture the server serves is shown, then saved under Pictures by its name. */
    @Test
    public void downloadSavesThePicture() throws Exception {
        driver.startSignedIn(server.store(), "social_photo_saver");
        int me = server.store().findAccount("social_photo_saver").uid;
        int pid = SocialHandlers.of(server.store()).addPhoto(me, "留个底", false);
        PhotoScrollActivity viewer = openOwnPhoto();
        // the loader hands finished pictures over after a short delay
        assertTrue("picture not shown", driver.waitFor(d -> viewer.photoView != null
                && viewer.photoView.getDrawable() instanceof com.alsania.utils.zoom.graphics.FastBitmapDrawable, 10000));
        java.io.File saved = new java.io.File(new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.DIRECTORY_PICTURES), pid + ".png");
        assertTrue(!saved.exists());
        driver.settle(600, 3000);
        assertTrue(driver.tap(R.id.fl_down));
        assertTrue("not saved", driver.runUntil(d -> SocialHandlers.of(server.store()).downloads(pid) == 1, 10000));
        assertEquals(viewer.getString(R.string.download_succ), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void deleteOwnPhoto() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social_photo_self");
        int me = server.store().findAccount("social_photo_self").uid;
        SocialHandlers.of(server.store()).addPhoto(me, "不要了", false);
        PhotoScrollActivity viewer = openOwnPhoto();
        assertTrue(driver.tap(R.id.fl_photoscroll_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.runUntil(d -> viewer.isFinishing() && "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the album opened again lists nothing
        ActivityLauncher.openAlbum(home, me, 0, 0, true, null);
        driver.step();
        assertTrue(driver.runUntil(d -> d.top() instanceof AlbumActivity && d.tap(R.id.tv_album_photo), 10000));
        assertTrue("photo still listed", driver.runUntil(d -> d.top().findViewById(R.id.no_album_layout).isShown(), 10000));
    }
}
