package com.alsania.ui.activity.card;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.dynamicspace.DynamicSpaceTest;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        DynamicSpaceTest.postPicture(driver, home, "social_album.png", "相册里的一张", false);

        int me = server.store().findAccount("social_album_owner").uid;
        ActivityLauncher.openAlbum(home, me, 0, 0, true, null);
        assertTrue(driver.runUntil(d -> d.top() instanceof AlbumActivity && d.tap(R.id.tv_album_photo), 10000));
        assertTrue(driver.runUntil(d -> photos(d) >= 1, 10000));
    }

    /** The phone turned on the own album: the page is built again and shows its tabs. */
    @Test
    public void albumShowsAgainAfterTurningThePhone() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "mbind_album_turned");
        ActivityLauncher.openAlbum(home, server.store().findAccount("mbind_album_turned").uid, 0, 0, true, null);
        assertTrue(driver.runUntil(d -> d.top() instanceof AlbumActivity, 10000));
        driver.top().recreate();
        assertTrue(driver.runUntil(d -> d.tap(R.id.tv_album_photo), 10000));
    }
}
