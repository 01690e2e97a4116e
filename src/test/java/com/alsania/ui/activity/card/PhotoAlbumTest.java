package com.alsania.ui.activity.card;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.ui.takepicture.PictureAcitivityPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The own album: a photo uploaded through the picture preview is listed in AlbumActivity (opened
 * as the own card's photo entry opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest extends ScreenTest {

    private static int photos(ScreenDriver d) {
        RecyclerView grid = d.top().findViewById(R.id.rv_album);
        return grid == null || grid.getAdapter() == null || !grid.isShown() ? -1 : grid.getAdapter().getItemCount();
    }

    @Test
    public void uploadedPhotoIsInTheOwnAlbum() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social_album_owner");
        File picture = new File(home.getCacheDir(), "social_album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityLauncher.openPicturePreview(home, picture.getPath());
        assertTrue(driver.runUntil(d -> d.top() instanceof PictureAcitivityPreview, 5000));
        ((EditText) driver.top().findViewById(R.id.et_picture_note)).setText("相册里的一张");
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(driver.runUntil(d -> d.top() == home, 10000));

        int me = server.store().findAccount("social_album_owner").uid;
        ActivityLauncher.openAlbum(home, me, 0, 0, true, null);
        assertTrue(driver.runUntil(d -> d.top() instanceof AlbumActivity && photos(d) >= 1, 10000));
    }
}
