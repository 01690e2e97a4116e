package com.alsania.dynamicspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.dynamicspace.activitys.PersonalDynamicSpaceActivity;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.ui.activity.card.AlbumActivity;
import com.alsania.ui.takepicture.PictureAcitivityPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.SocialHandlers;

/**
 * The dynamic space: a photo posted through the picture preview (with "同时发布到动态") shows in
 * the square feed of DynamicSpaceActivity and in "我的动态"; praise and comments on it, and an
 * empty comment that is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicSpaceTest extends ScreenTest {

    /**
     * What the float button's gallery pick leads to: the preview of a picked picture (a file of
     * this name in the cache), its note typed, sent to the album (and the dynamic space when
     * {@code toDynamicSpace}); the preview closes on the screen it was opened from.
     */
    public static void postPicture(ScreenDriver driver, Activity home, String fileName, String note,
            boolean toDynamicSpace) throws Exception {
        File picture = new File(home.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityLauncher.openPicturePreview(home, picture.getPath());
        assertTrue(driver.runUntil(d -> d.top() instanceof PictureAcitivityPreview, 5000));
        ((EditText) driver.top().findViewById(R.id.et_picture_note)).setText(note);
        if (toDynamicSpace) {
            ((CheckBox) driver.top().findViewById(R.id.cb_picture_dynspace)).setChecked(true);
        }
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue("not posted: " + ShadowToast.getTextOfLatestToast(),
                driver.runUntil(d -> d.top() == home, 10000));
    }

    /** A photo posted to the dynamic space too. */
    private void post(HomeActivity home, String note) throws Exception {
        postPicture(driver, home, "social_post.png", note, true);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, posts a photo with the note and opens the square, whose feed lists the post. */
    private HomeActivity postToSquare(String account, String note) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        post(home, note);
        home.startActivity(new Intent(home, DynamicSpaceActivity.class));
        assertTrue("feed: " + driver.texts(), driver.runUntil(d -> d.top() instanceof DynamicSpaceActivity
                && position(note) >= 0, 10000));
        return home;
    }

    /** Posts, opens the square and returns the feed row of the post. */
    private View feedRow(String account, String note) throws Exception {
        postToSquare(account, note);
        // the user scrolls to the post
        ListView list = driver.top().findViewById(R.id.lv_all_dynamic_space);
        list.setSelection(position(note));
        driver.settle(300, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.contentTv);
            if (content != null && note.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + note);
    }

    /** Where the square's list holds the post with this note, or -1. */
    private int position(String note) {
        ListView list = driver.top().findViewById(R.id.lv_all_dynamic_space);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.alsania.domain.DynamicPost && note.equals(((com.alsania.domain.DynamicPost) item).getNote())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the post's comment box under its row and sends the text. */
    private void comment(View row, String text) {
        row.findViewById(R.id.commentLl).performClick();
        driver.step();
        ((EditText) driver.top().findViewById(R.id.circleEt)).setText(text);
        assertTrue(driver.touch(driver.top().findViewById(R.id.sendIv)));
    }

    private boolean shows(String text) {
        for (String shown : driver.texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void praiseCountsUpOnThePost() throws Exception {
        View row = feedRow("social_dyn_praise", "求个赞");
        row.findViewById(R.id.praiseLl).performClick();
        assertTrue(driver.runUntil(d -> "1".equals(((TextView) row.findViewById(R.id.praiseNumTv)).getText().toString()), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts' real widths place the send button where a finger finds it
    public void commentShowsUnderThePost() throws Exception {
        View row = feedRow("social_dyn_comment", "来评论吧");
        comment(row, "拍得真好");
        assertTrue("comment not shown: " + driver.texts(), driver.runUntil(d -> shows("拍得真好")
                && "1".equals(((TextView) row.findViewById(R.id.commentNumTv)).getText().toString()), 10000));
    }

    /** A plain comment and a reply to it read "name: text" and "name 回复 name: text" once the square reloads them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the send button where a finger finds it
    public void plainCommentAndReplyReadRightAfterRefresh() throws Exception {
        View row = feedRow("comments_reply", "多肉");
        server.store().setNickname(server.store().findAccount("comments_reply"), "小刘");
        comment(row, "多肉好可爱");
        assertTrue(driver.runUntil(d -> shows("多肉好可爱"), 10000));
        assertTrue(driver.touch(((android.view.ViewGroup) row.findViewById(R.id.commentList)).getChildAt(0)));
        ((EditText) driver.top().findViewById(R.id.circleEt)).setText("谢谢");
        assertTrue(driver.touch(driver.top().findViewById(R.id.sendIv)));
        assertTrue(driver.runUntil(d -> shows("谢谢"), 10000));
        // the user taps the "动态广场" tab again, which reloads the square from the site
        android.view.ViewGroup strip = driver.top().findViewById(R.id.dynamic_space_tab);
        assertTrue(driver.touch(((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(0)));
        assertTrue("comments: " + driver.texts(), driver.runUntil(d -> d.texts().contains("小刘: 多肉好可爱")
                && d.texts().contains("小刘 回复 小刘: 谢谢"), 10000));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        View row = feedRow("social_dyn_empty", "空评论");
        comment(row, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        driver.settle(500, 3000);
        assertEquals("0", ((TextView) row.findViewById(R.id.commentNumTv)).getText().toString());
    }

    @Test
    public void postedPhotoShowsInTheSquareFeed() throws Exception {
        postToSquare("social_dyn_poster", "今天的晚霞");
    }

    @Test
    public void myDynamicsListTheOwnPost() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social_dyn_mine");
        post(home, "我自己的动态");
        home.startActivity(new Intent(home, DynamicSpaceActivity.class));
        assertTrue(driver.runUntil(d -> d.top() instanceof DynamicSpaceActivity, 5000));
        assertTrue(driver.tap(R.id.tv_dynamic_my_space));
        assertTrue("mine: " + driver.texts(), driver.runUntil(d -> d.top() instanceof PersonalDynamicSpaceActivity
                && shows("我自己的动态"), 10000));
    }

    /**
     * The own card's 随手拍 (我的 → 随手拍, AlbumActivity): its dynamics list the user's posts; the
     * screen is left on the row of the post with this note.
     */
    public static View mySpaceRow(ScreenDriver driver, String note) throws Exception {
        driver.settle(600, 3000); // a tap within 500 ms of the last one is dropped (Utils.isFastClick)
        assertTrue(driver.tap(R.id.home_bottom_tab5));
        assertTrue(driver.runUntil(d -> d.top().findViewById(R.id.rl_photo) != null, 5000));
        driver.settle(300, 3000);
        assertTrue(driver.tap(R.id.rl_photo));
        View[] row = new View[1];
        assertTrue("not listed: " + driver.texts(), driver.runUntil(d -> {
            ListView list = d.top() instanceof AlbumActivity ? d.top().findViewById(R.id.lv_all_dynamic_space) : null;
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.contentTv);
                if (content != null && note.equals(content.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }, 10000));
        return row[0];
    }

    @Test
    public void ownPostDeletedFromMySpace() throws Exception {
        driver.startSignedIn(server.store(), "social_dyn_delete");
        int me = server.store().findAccount("social_dyn_delete").uid;
        SocialHandlers.of(server.store()).addPhoto(me, "删掉这条", true);
        mySpaceRow(driver, "删掉这条");
        assertTrue(driver.tap(R.id.deleteBtn));
        assertTrue("not deleted", driver.runUntil(d -> SocialHandlers.of(server.store()).photos(me) == 0
                && !d.texts().contains("删掉这条"), 10000));
    }

    /** The photos 随手拍's album (its 相册 tab) holds, 0 while it shows it has none. */
    private static int albumTiles(ScreenDriver d) {
        RecyclerView grid = d.top().findViewById(R.id.rv_album);
        return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getItemCount() : 0;
    }

    /**
     * 随手拍's album follows its dynamics: a post deleted there leaves the album, and a photo posted
     * from 随手拍 (its camera button ends in the same preview) joins it.
     */
    @Test
    public void mySpaceAlbumReloadsAfterDeleteAndPost() throws Exception {
        driver.startSignedIn(server.store(), "social_dyn_album");
        int me = server.store().findAccount("social_dyn_album").uid;
        SocialHandlers.of(server.store()).addPhoto(me, "要删的照片", true);
        mySpaceRow(driver, "要删的照片");
        Activity space = driver.top();
        assertTrue(driver.runUntil(d -> albumTiles(d) == 1, 10000));
        assertTrue(driver.tap(R.id.deleteBtn));
        assertTrue(driver.tap(R.id.tv_album_photo));
        assertTrue("album kept the deleted photo", driver.runUntil(d -> albumTiles(d) == 0, 10000));
        postPicture(driver, space, "social_dyn_album.png", "新拍的照片", true);
        assertTrue("album lacks the posted photo", driver.runUntil(d -> albumTiles(d) == 1, 10000));
    }

    /** 随手拍's dynamics scroll in its own view: at the end come the next posts, then 没有更多了. */
    @Test
    public void mySpacePagesToTheEnd() throws Exception {
        driver.startSignedIn(server.store(), "social_dyn_pages");
        int me = server.store().findAccount("social_dyn_pages").uid;
        for (int i = 1; i <= 7; i++) {
            SocialHandlers.of(server.store()).addPhoto(me, "第" + i + "条", true);
        }
        mySpaceRow(driver, "第7条");
        assertTrue(!shows("第2条"));
        ScrollView space = driver.top().findViewById(R.id.sv_album_dynamic);
        space.scrollTo(0, space.getChildAt(0).getHeight());
        assertTrue("not paged: " + driver.texts(), driver.runUntil(d -> shows("第1条") && shows("没有更多了"), 10000));
    }

    /**
     * The account signs in on another device; the square's next page is then refused with the
     * session error: the toast says why, the login list opens, the feed's cache is emptied and
     * the open list keeps what it showed.
     */
    @Test
    public void feedPageRefusedAfterSignInElsewhere() throws Exception {
        HomeActivity home = postToSquare("social_dyn_elsewhere", "下线前的动态");
        DynamicSpaceActivity square = (DynamicSpaceActivity) driver.top();
        server.store().openSession(server.store().findAccount("social_dyn_elsewhere"));
        // the user taps the "动态广场" tab again, which reloads the square
        android.view.ViewGroup strip = square.findViewById(R.id.dynamic_space_tab);
        ((android.view.ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), driver.runUntil(
                d -> "你的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(driver.runUntil(d -> d.top() instanceof com.alsania.ui.login.LoginListActivity, 10000));
        assertEquals("", com.alsania.utils.PrefsHelper.readTextFile(home, "allDynamicCache"));
        ListView list = square.findViewById(R.id.lv_all_dynamic_space);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
