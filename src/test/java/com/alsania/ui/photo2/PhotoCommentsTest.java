package com.alsania.ui.photo2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.domain.DynamicPost;
import com.alsania.dynamicspace.DynamicSpaceTest;
import com.alsania.ui.DynamicSpaceActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Photo comments: a photo posted through the picture preview (and so shown in the dynamic space)
 * gets a comment in PhotoCommentsActivity, opened as the photo viewer opens it, and the list shows
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCommentsTest extends ScreenTest {

    /** Posts a photo and returns its id as the dynamic space lists it. */
    private int postPhoto(HomeActivity home, String note) throws Exception {
        DynamicSpaceTest.postPicture(driver, home, "social_photo.png", note, true);
        home.startActivity(new Intent(home, DynamicSpaceActivity.class));
        final int[] rid = {0};
        assertTrue(driver.runUntil(d -> {
            if (!(d.top() instanceof DynamicSpaceActivity)) {
                return false;
            }
            ListView list = d.top().findViewById(R.id.lv_all_dynamic_space);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DynamicPost && note.equals(((DynamicPost) item).getNote())) {
                    rid[0] = ((DynamicPost) item).getRid();
                    return true;
                }
            }
            return false;
        }, 10000));
        return rid[0];
    }

    @Test
    public void commentOnAPhotoShowsInItsList() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social_photo_owner");
        int pid = postPhoto(home, "湖边");
        int me = server.store().findAccount("social_photo_owner").uid;
        // what PhotoScrollActivity.openComments sends
        home.startActivity(new Intent(home, PhotoCommentsActivity.class).putExtra("pid", pid)
                .putExtra("fuid", me).putExtra("fnickname", "social_photo_owner"));
        // a send tapped while the first page loads is dropped: the list's end shows once it has answered
        assertTrue(driver.runUntil(d -> d.top() instanceof PhotoCommentsActivity && d.texts().contains("没有更多了"), 10000));
        ((EditText) driver.top().findViewById(R.id.et_comments_content)).setText("好看的照片");
        assertTrue(driver.tap(R.id.tv_comments_send));
        // on one's own photo no closeness is earned; the box is emptied and the list reloaded
        assertTrue(driver.runUntil(d -> "评论成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue("comments: " + driver.texts(), driver.runUntil(d -> d.texts().stream().anyMatch(t -> t.endsWith("好看的照片")), 10000));
    }

    @Test
    public void reportingAPhotoNeedsAReasonAndIsSent() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social_photo_reporter");
        int pid = postPhoto(home, "要举报的照片");
        // what PhotoScrollActivity.openReport sends
        home.startActivity(new Intent(home, ReportPhotoActivity.class).putExtra("pid", pid));
        assertTrue(driver.runUntil(d -> d.top() instanceof ReportPhotoActivity, 5000));
        assertTrue(driver.tap(R.id.btn_nav_right));
        org.junit.Assert.assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) driver.top().findViewById(R.id.et_report_photo_content)).setText("盗用他人照片");
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(driver.runUntil(d -> "举报已提交，我们会尽快处理".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    }
}
