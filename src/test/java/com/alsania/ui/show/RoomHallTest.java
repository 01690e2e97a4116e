package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alsania.show.fragment.TagRoomListFragment;

import com.alsania.ui.ScreenTest;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * The hall of the home screen: its tabs (RoomListFragment), the themed room list
 * (CategoryRoomFragment) and a tag's list (TagRoomListFragment) show the live rooms, and a room
 * card opens the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomHallTest extends ScreenTest {

    @Test
    public void theHallListsLiveRoomsAndACardOpensTheRoom() throws Exception {
        Store.User anchor = liveAnchor("room_hall_anchor");
        driver.startSignedIn(server.store(), "room_hall_viewer");
        assertTrue("live room not listed: " + driver.texts(),
                driver.waitFor(d -> shown(anchor.nickname) != null, 10000));

        clickableAncestor(shown(anchor.nickname)).performClick();
        assertTrue("room not opened", driver.waitFor(d -> d.top() instanceof PullStreamActivity, 10000));
        assertEquals(anchor.uid, ((PullStreamActivity) driver.top()).getRoomId());
    }

    @Test
    public void aTagTabListsLiveRooms() throws Exception {
        Store.User anchor = liveAnchor("room_tag_anchor");
        driver.startSignedIn(server.store(), "room_tag_viewer");
        assertTrue("no tabs: " + driver.texts(), driver.waitFor(d -> d.texts().contains("新秀"), 10000));
        ViewPager pager = driver.top().findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        assertTrue("live room not listed: " + driver.texts(), driver.waitFor(d -> {
            TagRoomListFragment tagList = tagList(((FragmentActivity) d.top()).getSupportFragmentManager());
            return tagList != null && tagList.getView() != null && find(tagList.getView(), anchor.nickname) != null;
        }, 10000));
    }

    private static TagRoomListFragment tagList(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof TagRoomListFragment) {
                return (TagRoomListFragment) fragment;
            }
            TagRoomListFragment inner = fragment.isAdded() ? tagList(fragment.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A shown text view with that text on the top screen. */
    private TextView shown(String text) {
        return find(driver.top().getWindow().getDecorView(), text);
    }

    /** A shown text view with that text in the tree, or null. */
    private static TextView find(View view, String text) {
        return Views.find(view, TextView.class, shown -> shown.isShown() && text.equals(shown.getText().toString()));
    }

    /** What a tap on the view reaches: the view or the nearest parent that takes clicks. */
    private static View clickableAncestor(View view) {
        View current = Views.clickable(view);
        assertNotNull("nothing takes the tap", current);
        return current;
    }
}
