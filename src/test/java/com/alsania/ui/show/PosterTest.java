package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.alsania.domain.ActivityInfo;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.RoomBoxPaths;
import stubserver.Store;

/**
 * The room's posters (PosterManager, v2/yrooms/posters): an image poster shows in the room's
 * poster strip (NormalPosterBanner), and a tap opens its page in the room (PosterWebDialog); a
 * banner poster shows its page in the room's web banner (RoomPosterBanner).
 */
@RunWith(RobolectricTestRunner.class)
public class PosterTest extends RoomTest {

    /** A poster image of the room's strip (its tag is the poster), or null. */
    private static ImageView posterImage(View view, String title) {
        return Views.find(view, ImageView.class, image -> image.getTag() instanceof ActivityInfo
                && title.equals(((ActivityInfo) image.getTag()).getTitle()));
    }

    /** The page a web view of the showing dialog loaded last, or null. */
    private static String dialogPage() {
        Dialog dialog = ScreenDriver.dialog();
        return dialog == null ? null : loaded(dialog.getWindow().getDecorView());
    }

    /** What the first web view in the tree that loaded a page loaded last, or null. */
    private static String loaded(View view) {
        android.webkit.WebView page = Views.find(view, android.webkit.WebView.class, web -> shadowOf(web).getLastLoadedUrl() != null);
        return page == null ? null : shadowOf(page).getLastLoadedUrl();
    }

    /** Whether the two views overlap on the screen. */
    private static boolean overlap(View a, View b) {
        int[] p = new int[2];
        int[] q = new int[2];
        a.getLocationOnScreen(p);
        b.getLocationOnScreen(q);
        return Rect.intersects(new Rect(p[0], p[1], p[0] + a.getWidth(), p[1] + a.getHeight()),
                new Rect(q[0], q[1], q[0] + b.getWidth(), q[1] + b.getHeight()));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi") // a phone's screen
    public void posterShowsInTheRoomAndOpensItsPage() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "poster_anchor1");
        String link = server.url() + "/h5/activity/spring.html";
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "春季活动", server.url() + "/poster1.png", link, 0);
        String bannerLink = server.url() + "/h5/activity/weekstar.html";
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "周星榜", "", bannerLink, 1);
        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "poster_viewer1", anchor, 0);

        assertTrue("poster not in the room", driver.waitFor(d -> posterImage(room.getWindow().getDecorView(), "春季活动") != null, 15000));
        RoomBoxTest.letTapsSettle(driver);
        // the poster and the web banner show at their size, beside the room's chat and chest timer
        for (View poster : new View[]{posterImage(room.getWindow().getDecorView(), "春季活动"), room.findViewById(R.id.wv_show_banner)}) {
            assertTrue(poster.getWidth() + "x" + poster.getHeight(), poster.isShown() && poster.getWidth() > 0 && poster.getHeight() > 0
                    && !overlap(poster, room.findViewById(R.id.rl_talk_container)) && !overlap(poster, room.findViewById(R.id.room_newbie_timer_view)));
        }
        posterImage(room.getWindow().getDecorView(), "春季活动").performClick();
        assertTrue("poster page not opened: " + dialogPage(), driver.waitFor(d -> dialogPage() != null && dialogPage().startsWith(link), 5000));
        // the banner poster: the room's web banner shows its page
        String banner = loaded(room.findViewById(R.id.wv_show_banner));
        assertTrue("banner not loaded: " + banner, banner != null && banner.startsWith(bannerLink));
    }
}
