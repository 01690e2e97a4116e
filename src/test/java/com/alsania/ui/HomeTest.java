package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ResourceConstants;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.activity.DialogActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.view.hall.HallHeader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * The home screen after signing in: the hall's header over its top posters, the room search from
 * the hall, the discover and square tabs, the user search and the nearby finder links open, a popup
 * the site pushes (the hall's own lists are RoomHallTest's). The site's user ids here don't start
 * where a fresh site's do.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PacedScreenTest {

    @BeforeClass
    public static void usersFromAnotherId() {
        server.store().startUidsAt(786001);
    }

    /** The hall's poster header: shown, and its first picture drawn. */
    private static View shownPosters(View view) {
        if (view instanceof HallHeader) {
            return view.isShown() && pictureIn(view) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownPosters(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean pictureIn(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pictureIn(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shows(String text) throws Exception {
        return driver.runUntil(d -> d.texts().contains(text), 15000);
    }

    /** An account with a nickname: it has a room the lists show. */
    private static void anchor(String account, String nickname) {
        Store.User user = server.store().addUser(account);
        server.store().setNickname(user, nickname);
    }

    /** The search screen looks for the key: the result shows {@code found}. */
    private void search(String key, String found) throws Exception {
        EditText field = driver.top().findViewById(R.id.et_search_key);
        field.setText(key);
        assertTrue(tap(R.id.btn_nav_right));
        // the typed line shows whole between the field's paddings, its background's own (the fonts' real sizes: native graphics)
        assertTrue("the typed text cut off", field.getHeight() - field.getCompoundPaddingTop() - field.getCompoundPaddingBottom() >= field.getLayout().getHeight());
        assertTrue(driver.texts().toString(), shows(found));
    }

    /** The site's top posters show under the hall's header: its search box and tabs lie over them. */
    @Test
    public void hallHeaderLiesOverTheTopPosters() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "home_posters");
        View[] posters = new View[1];
        assertTrue("no top posters shown", driver.waitFor(d -> (posters[0] = shownPosters(home.getWindow().getDecorView())) != null, 15000));
        int[] header = new int[2];
        home.findViewById(R.id.tabs).getLocationInWindow(header);
        int[] poster = new int[2];
        posters[0].getLocationInWindow(poster);
        assertTrue("the posters start below the tabs", poster[1] < header[1]);
    }

    /** Scrolled down, the hall's header turns to dark tabs and a light search box on its white bar; back at the top, white again, its status bar as after the hall loads. */
    @Test
    public void hallHeaderTurnsDarkAsTheHallScrollsAndWhiteAtTheTop() throws Exception {
        liveAnchor("home_scroll_anchor");
        HomeActivity home = driver.startSignedIn(server.store(), "home_scroll");
        assertTrue(driver.waitFor(d -> shownPosters(home.getWindow().getDecorView()) != null, 15000));
        ListView hall = home.findViewById(R.id.lv_store_content_cr);
        TextView hot = Views.find(home.findViewById(R.id.tabs), TextView.class, tab -> "热门".contentEquals(tab.getText()));
        TextView hint = home.findViewById(R.id.tv_search_hint);
        int atRest = home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        int posters = hall.getChildAt(0).getHeight();
        hall.scrollListBy(posters);
        assertTrue(driver.runUntil(d -> hot.getCurrentTextColor() == 0xff333333 && hint.getCurrentTextColor() == 0xff888888, 5000));
        hall.scrollListBy(-posters);
        assertTrue(driver.runUntil(d -> hot.getCurrentTextColor() == Color.WHITE && hint.getCurrentTextColor() == 0x66ffffff, 5000));
        // the status bar after the hall loads is the one back at the top
        assertEquals(home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, atRest);
    }

    /** A tap on the top poster shown opens what it names (the fullest live room, or the anchors' guide page), not the start screen. */
    @Test
    public void topPosterOpensItsRoomOrPage() throws Exception {
        // the site's tables are fetched afresh, their posters naming the live room
        DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
        liveAnchor("home_top_anchor");
        HomeActivity home = driver.startSignedIn(server.store(), "home_top_poster");
        View[] posters = new View[1];
        assertTrue(driver.waitFor(d -> (posters[0] = shownPosters(home.getWindow().getDecorView())) != null, 15000));
        Views.find(posters[0], ImageView.class, poster -> {
            int[] at = new int[2];
            poster.getLocationInWindow(at);
            return at[0] == 0;
        }).performClick();
        assertTrue(String.valueOf(driver.top()), driver.waitFor(d -> d.top() instanceof PullStreamActivity || d.top() instanceof HtmlDisplayActivity, 10000));
    }

    /** The site's posters between the hall's rooms show above its third theme, their own pictures drawn; a tap opens its screen. */
    @Test
    public void hallShowsItsMidPostersBetweenTheRooms() throws Exception {
        liveAnchor("home_mid_anchor");
        driver.startSignedIn(server.store(), "home_mid_posters");
        // the user scrolls the hall down, row by row, until the posters show (the rooms of other tests lie around them)
        int[] row = {0};
        ViewPager[] pager = new ViewPager[1];
        assertTrue("no mid posters shown", driver.waitFor(d -> {
            ListView hall = d.top().findViewById(R.id.lv_store_content_cr);
            if (hall == null || hall.getCount() == 0) {
                return false;
            }
            // the posters in a row of rooms, not the header's
            View posters = pager[0] = Views.find(hall, ViewPager.class, shown -> shown.getId() == R.id.viewpager && shown.isShown()
                    && hall.getPositionForView(shown) >= hall.getHeaderViewsCount());
            if (posters == null) {
                hall.setSelection(row[0]++ % hall.getCount());
                return false;
            }
            // a poster's own picture, wider than the square placeholder shown until it comes
            return Views.find(posters, ImageView.class, poster -> poster.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) poster.getDrawable()).getBitmap().getHeight()) != null;
        }, 15000));
        // the posters turn by themselves (a frame, which nothing draws here, moves a turn on), on to the first
        // poster's copy when two or three are shown twice round: its dot is lit, one dot a poster
        JSONArray mid = ResourceConstants.getHomepageMidPosters();
        View[] shown = new View[1];
        assertTrue("the first poster's copy not shown", driver.waitFor(d -> {
            pager[0].computeScroll();
            return pager[0].getCurrentItem() % (2 * mid.length()) == mid.length() && (shown[0] = Views.find(pager[0], View.class,
                    page -> page.getParent() == pager[0] && page.getLeft() == pager[0].getScrollX())) != null;
        }, 200, 30000));
        assertEquals(mid.getJSONObject(0).getString("image"), ((JSONObject) shown[0].getTag()).getString("image"));
        RadioGroup dots = ((View) pager[0].getParent()).findViewById(R.id.radioGroup);
        assertEquals(mid.length(), dots.getChildCount());
        assertTrue("the first poster's dot not lit", ((RadioButton) dots.getChildAt(0)).isChecked());
        // the mall's or the square's, as the poster shown names
        Views.find(driver.top().findViewById(R.id.lv_store_content_cr), View.class, poster -> poster.isShown() && poster.getTag() instanceof JSONObject).performClick();
        assertTrue(String.valueOf(driver.top()), driver.waitFor(d -> d.top() instanceof FragmentContainerActivity || d.top() instanceof DynamicSpaceActivity, 10000));
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void roomSearchFindsAnAnchorByNickname() throws Exception {
        anchor("home_anchor_b", "搜索主播乙");
        anchor("home_anchor_c", "别的主播丙");
        driver.startSignedIn(server.store(), "home_search");
        assertTrue(tap(R.id.rl_search_layout));
        assertTrue(reached(SearchRoomActivity.class));
        search("主播乙", "搜索主播乙");
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void userSearchLinkFindsAUser() throws Exception {
        anchor("home_user_d", "找我用户丁");
        HomeActivity home = driver.startSignedIn(server.store(), "home_usersearch");
        SchemeIntentFactory.launchFromIntent(home, SchemeIntentFactory.buildIntent("showself://usersearch", home));
        assertTrue(reached(SearchUserActivity.class));
        search("用户丁", "找我用户丁");
    }

    /** A found user's chat button opens the chat with that user: the chat's title is their nickname. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void userSearchChatButtonOpensTheChatWithTheFoundUser() throws Exception {
        anchor("home_user_f", "聊天用户己");
        HomeActivity home = driver.startSignedIn(server.store(), "home_userchat");
        SchemeIntentFactory.launchFromIntent(home, SchemeIntentFactory.buildIntent("showself://usersearch", home));
        assertTrue(reached(SearchUserActivity.class));
        search("用户己", "聊天用户己");
        // a second touch within 1 s is dropped (Utils.isFastClick): touched again until the chat opens
        assertTrue(driver.waitFor(d -> {
            if (!(d.top() instanceof ChatActivity)) {
                d.touch(d.top().findViewById(R.id.iv_btn_chat));
            }
            return d.top() instanceof ChatActivity;
        }, 10000));
        assertTrue(driver.texts().toString(), shows("聊天用户己"));
    }

    @Test
    public void nearbyLinkOpensTheFinderWhichAsksForALocation() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "home_nearby");
        SchemeIntentFactory.launchFromIntent(home, SchemeIntentFactory.buildIntent("showself://nearby", home));
        assertTrue(reached(FindActivity.class));
        assertTrue(driver.texts().toString(), shows("附近"));
        // no location is known on this device: the finder says so instead of asking the server
        assertTrue(driver.texts().toString(), shows(RuntimeEnvironment.getApplication().getString(R.string.nearby_alert2)));
    }

    @Test
    public void discoverTabListsAnchors() throws Exception {
        anchor("home_anchor_e", "发现主播戊");
        driver.startSignedIn(server.store(), "home_find");
        assertTrue(tap(R.id.home_bottom_tab3));
        assertTrue(driver.texts().toString(), shows("发现主播戊"));
    }

    /** A popup the site pushes (ShowselfService, message 1003) shows its picture; its link opens the page. */
    @Test
    public void pushedPopupShowsItsPictureAndOpensItsLink() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "home_popup");
        JSONObject msg = new JSONObject().put("bg", server.url() + "/posters/0.png")
                .put("ref", "showself://usersearch").put("closeable", true);
        // as ShowselfService starts it for a pushed message of type 1003
        home.startActivity(new Intent(home, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("msg", msg.toString()));
        assertTrue(reached(DialogActivity.class));
        // the image loader hands pictures over 100 ms after they arrive: the clock goes on
        assertTrue("no picture", driver.waitFor(d -> pictureIn(d.top().findViewById(R.id.iv_background)), 10000));
        assertTrue(tap(R.id.tv_jump));
        assertTrue(reached(SearchUserActivity.class));
    }

    @Test
    public void squareTabShowsPostsAndGuards() throws Exception {
        driver.startSignedIn(server.store(), "home_square");
        assertTrue(tap(R.id.home_bottom_tab2));
        assertTrue(driver.texts().toString(), shows("动态"));
        assertTrue(driver.texts().toString(), shows("护卫队"));
    }

    /** On the square tab a finger on a post's 评论 bar's 发送, at the float button's corner, sends the comment: the post's count rises. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void squareTabSendsACommentByTouch() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "square_comment");
        SocialHandlers.of(server.store()).addPhoto(server.store().findAccount("square_comment").uid, "广场上的评论", true);
        assertTrue(tap(R.id.home_bottom_tab2));
        View[] row = new View[1];
        assertTrue(driver.texts().toString(), driver.runUntil(d -> {
            ListView list = Views.find(home.getWindow().getDecorView(), ListView.class, shown -> shown.getId() == R.id.lv_all_dynamic_space && shown.isShown());
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.contentTv);
                if (content != null && "广场上的评论".contentEquals(content.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }, 15000));
        assertTrue(driver.touch(row[0].findViewById(R.id.commentLl)));
        EditText input = Views.find(home.getWindow().getDecorView(), EditText.class, shown -> shown.getId() == R.id.circleEt && shown.isShown());
        input.setText("广场上说一句");
        assertTrue(driver.touch(((View) input.getParent()).findViewById(R.id.sendIv)));
        assertTrue("not sent", driver.runUntil(d -> "1".contentEquals(((TextView) row[0].findViewById(R.id.commentNumTv)).getText()), 10000));
    }

    /** The site's own tab icons (constants main.icons.*): the selected tab shows its "on" picture, the others their "off" one. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void siteTabIconsShowOnForTheSelectedTabAndOffForTheOthers() throws Exception {
        // the pictures: "on" red, "off" grey
        server.files("tabicons", name -> {
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) {
                picture.setRGB(i % 8, i / 8, name.startsWith("on") ? 0xff0000 : 0x888888);
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "png", png);
            return png.toByteArray();
        });
        server.extend("v2/resource/*", (call, data) -> {
            if (tabIcons && data.optJSONArray("constants") != null) {
                JSONArray constants = data.getJSONArray("constants");
                constants.put(new JSONObject().put("key", "main.icons.default").put("value", "0"));
                for (String tab : new String[]{"homepage", "rank", "army", "discovery", "mine"}) {
                    for (String state : new String[]{"on", "off"}) {
                        constants.put(new JSONObject().put("key", "main.icons." + tab + "." + state)
                                .put("value", server.url() + "/tabicons/" + state + "_" + tab + ".png"));
                    }
                }
            }
        });
        tabIcons = true;
        try {
            // the site's tables are fetched afresh, with the icons
            DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
            HomeActivity home = driver.startSignedIn(server.store(), "home_tab_icons");
            View hall = home.findViewById(R.id.home_bottom_tab1).findViewById(R.id.iv_icon);
            View square = home.findViewById(R.id.home_bottom_tab2).findViewById(R.id.iv_icon);
            assertTrue("the site's icons not shown", driver.runUntil(d -> hall.getBackground().getCurrent() instanceof BitmapDrawable
                    && square.getBackground().getCurrent() instanceof BitmapDrawable, 15000));
            assertTrue(home.findViewById(R.id.home_bottom_tab1).isSelected());
            assertEquals(0xffff0000, ((BitmapDrawable) hall.getBackground().getCurrent()).getBitmap().getPixel(4, 4));
            assertEquals(0xff888888, ((BitmapDrawable) square.getBackground().getCurrent()).getBitmap().getPixel(4, 4));
        } finally {
            tabIcons = false;
            DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
        }
    }

    private static boolean tabIcons;
}
