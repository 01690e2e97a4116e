/*
 * Drives the square feed as a signed-in reader to check that the follow chip on another user's
 * post follows the author and that a second tap unfollows. The test adds an author and a photo
 * post to the server's store, then opens DynamicSpaceActivity from home. It waits until the
 * adapter holds the post, scrolls that row into view and taps the chip twice. position searches
 * the adapter and chip searches the laid-out rows, so the post can be found before its row exists.
 */
package com.alsania.dynamicspace;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.DynamicPost;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * Following the author of a post in the square feed (DynamicSpaceActivity): the post's "关注" chip
 * follows, then "已关注" unfollows.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFollowAuthorTest extends ScreenTest {

    /** The chip of the feed row showing the post with this note, or null. */
    private TextView chip(String note) {
        // Only rows currently laid out are children of the ListView, so a post scrolled off screen
        // gives null here even when the adapter holds it.
        ListView list = driver.top().findViewById(R.id.lv_all_dynamic_space);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = row.findViewById(R.id.contentTv);
            if (content != null && note.equals(content.getText().toString())) {
                return row.findViewById(R.id.relationIv);
            }
        }
        return null;
    }

    /**
     * Returns the adapter index of the first DynamicPost whose note matches, skipping non-post
     * items, or -1 when the list, its adapter or a match is missing.
     */
    private int position(String note) {
        ListView list = driver.top().findViewById(R.id.lv_all_dynamic_space);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DynamicPost && note.equals(((DynamicPost) item).getNote())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void followThenUnfollowTheAuthor() throws Exception {
        Store.User author = server.store().addUser("social2_dyn_author");
        server.store().setNickname(author, "发动态的人");
        SocialHandlers.of(server.store()).addPhoto(author.uid, "关注我吧", true);
        HomeActivity home = driver.startSignedIn(server.store(), "social2_dyn_reader");
        home.startActivity(new Intent(home, DynamicSpaceActivity.class));
        assertTrue(driver.runUntil(d -> d.top() instanceof DynamicSpaceActivity && position("关注我吧") >= 0, 10000));
        ((ListView) driver.top().findViewById(R.id.lv_all_dynamic_space)).setSelection(position("关注我吧"));
        driver.settle(300, 2000);
        assertTrue("关注".contentEquals(chip("关注我吧").getText()));

        chip("关注我吧").performClick();
        // The wait needs both the toast and the chip's new label, and the chip is looked up afresh
        // on each check, so a toast shown before the row is rebound does not pass.
        assertTrue(driver.runUntil(d -> "关注成功".equals(ShadowToast.getTextOfLatestToast())
                && "已关注".contentEquals(chip("关注我吧").getText()), 10000));
        chip("关注我吧").performClick();
        assertTrue(driver.runUntil(d -> "已取消关注".equals(ShadowToast.getTextOfLatestToast())
                && "关注".contentEquals(chip("关注我吧").getText()), 10000));
    }
}
