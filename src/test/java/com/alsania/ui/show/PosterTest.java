package com.alsania.ui.show;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alsania.domain.ActivityInfo;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.RoomBoxPaths;
import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The room's posters (PosterManager, v2/yrooms/posters): an image poster shows in the room's
 * poster strip (NormalPosterBanner), and a tap opens its page in the room (PosterWebDialog); a
 * banner poster shows its page in the room's web banner (RoomPosterBanner), below the seats in an
 * audio room. A poster's place shows a placeholder only while its picture has not come; a room
 * with no poster shows none.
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

    /** A view in the room's poster places that shows something or takes a tap, or null. */
    private static View posterPlaceShowing(PullStreamActivity room) {
        for (int id : new int[]{R.id.rl_poster_normal_container, R.id.rl_poster_banner_container}) {
            View found = Views.find(room.findViewById(id), View.class, v -> v.isShown() && v.getWidth() > 0
                    && (v.getBackground() != null || v.hasOnClickListeners() || v instanceof android.webkit.WebView));
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // a placeholder where the poster's picture has not come, none on the strip of the banner with no picture
        assertTrue(posterImage(room.getWindow().getDecorView(), "春季活动").getBackground() != null);
        View strip = room.findViewById(R.id.vp_show_banner);
        assertNull(Views.find(strip, View.class, v -> v.getBackground() != null));
        posterImage(room.getWindow().getDecorView(), "春季活动").performClick();
        assertTrue("poster page not opened: " + dialogPage(), driver.waitFor(d -> dialogPage() != null && dialogPage().startsWith(link), 5000));
        // the banner poster: the room's web banner shows its page
        String banner = loaded(room.findViewById(R.id.wv_show_banner));
        assertTrue("banner not loaded: " + banner, banner != null && banner.startsWith(bannerLink));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void roomWithoutPostersShowsNoPosterPlace() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "poster_anchor2");
        AtomicBoolean answered = new AtomicBoolean();
        server.extend("v2/yrooms/posters", (call, data) -> answered.set(true));
        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "poster_viewer2", anchor, 0);

        assertTrue("posters not answered", driver.waitFor(d -> answered.get() && room.chatConnected, 15000));
        RoomBoxTest.letTapsSettle(driver);
        assertNull(posterPlaceShowing(room));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void audioRoomBannerLiesBelowTheSeatsAndOpensItsPage() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "poster_anchor3");
        RoomPanelPaths.of(server.store()).openAudioRoom(anchor.uid, true);
        String bannerLink = server.url() + "/h5/activity/weekstar.html";
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "周星榜", server.url() + "/poster2.png", bannerLink, 1);
        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "poster_viewer3", anchor, 0);
        GridView seats = room.findViewById(R.id.gv_micro);
        View banner = room.findViewById(R.id.wv_show_banner);
        assertTrue("banner not loaded", driver.waitFor(d -> loaded(banner) != null && seats.isShown() && seats.getChildCount() == 8, 20000));
        RoomBoxTest.letTapsSettle(driver);

        // the banner and its strip show beside the seats, the chat and the chest timer, covering none
        for (View poster : new View[]{banner, room.findViewById(R.id.vp_show_banner)}) {
            assertTrue(poster.getWidth() + "x" + poster.getHeight(), poster.isShown() && poster.getWidth() > 0 && poster.getHeight() > 0
                    && !overlap(poster, room.findViewById(R.id.rl_talk_container)) && !overlap(poster, room.findViewById(R.id.room_newbie_timer_view)));
            for (int i = 0; i < seats.getChildCount(); i++) {
                assertFalse("seat " + (i + 1) + " covered", overlap(poster, seats.getChildAt(i)));
            }
        }
        // a tap on the banner's page opens its link in the room
        android.webkit.WebView page = Views.find(banner, android.webkit.WebView.class, web -> true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "showself://clickPoster");
        assertTrue("banner page not opened: " + dialogPage(), driver.waitFor(d -> dialogPage() != null && dialogPage().startsWith(bannerLink), 5000));
    }
}
