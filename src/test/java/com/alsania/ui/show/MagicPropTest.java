package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.utils.PrefsHelper;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubchat.ChatServer;

/**
 * The host's magic props: from the camera menu (CameraSettingsPanel) the host picks a face prop
 * of the site's list (constants dy.room.lianmeng.*); its package is downloaded and unpacked and
 * the camera wears it (CameraLiveFragment keeps it as the anchor's own prop).
 */
@RunWith(RobolectricTestRunner.class)
public class MagicPropTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // the host's own uids on the shared chat server
        server.store().startUidsAt(735001);
        ChatServer.start();
    }

    @Test
    public void hostPicksAFacePropFromTheCameraMenu() throws Exception {
        PkLaunchTest.goLive(driver, "magic_host");

        Dialog dialog = openMagicProps(driver);
        assertTrue("no magic prop dialog", dialog != null);
        ViewPager pages = dialog.findViewById(R.id.vp_show_magic_prop_scroll);
        assertTrue("no props", driver.waitFor(d -> pages.getChildCount() > 0, 5000));
        GridView grid = (GridView) pages.getChildAt(0);
        // the "off" cell, then the site's two props
        assertEquals(3, grid.getAdapter().getCount());

        // each prop shows its picture, and the props not downloaded yet their download badge
        assertTrue("props not drawn", driver.waitFor(d -> grid.getChildCount() == 3, 5000));
        for (int i = 0; i < 3; i++) {
            assertTrue("prop " + i + " not drawn", drawn(grid.getChildAt(i).findViewById(R.id.iv_gift_item)));
        }
        assertTrue("no download badge", drawn(grid.getChildAt(1).findViewById(R.id.iv_download_selected)));

        PkLaunchTest.userPause(driver);
        View cell = grid.getChildAt(1);
        cell.findViewById(R.id.ll_show_gift).performClick();
        assertTrue("prop not marked chosen", driver.waitFor(d -> drawn(cell.findViewById(R.id.iv_magic_prop_selected)), 2000));
        assertTrue("prop not worn", driver.waitFor(d -> !PrefsHelper.getAnchorFaceProp().isEmpty(), 10000));
        File prop = new File(PrefsHelper.getAnchorFaceProp());
        assertTrue("prop not unpacked: " + prop, new File(prop, "prop_301.bundle").isFile());
    }

    /** The view shows on the screen with a size and something drawn: a picture or a background. */
    static boolean drawn(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && (view.getBackground() != null
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null);
    }

    /** The live host opens the magic props from the camera menu; returns the dialog shown. */
    static Dialog openMagicProps(ScreenDriver driver) throws InterruptedException {
        assertTrue("no camera icon", driver.tap(R.id.icon_show_camera));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PkLaunchTest.userPause(driver);
        menu.getContentView().findViewById(R.id.lv_camera_magic).performClick();
        driver.settle(300, 2000);
        return ScreenDriver.dialog();
    }
}
