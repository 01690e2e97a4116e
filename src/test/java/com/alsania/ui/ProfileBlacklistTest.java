package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alsania.net.ServerApi;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * The blacklist (settings, "黑名单"): unblocking one user by a long press, and clearing the list,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileBlacklistTest extends ScreenTest {

    /** Signs in with two users blocked earlier and opens the blacklist from the settings. */
    private BlacklistActivity openBlacklist(String account) throws Exception {
        return openBlacklist(account, new String[]{"一号", "二号"}, "一号", "二号");
    }

    /** Blocks the users named, opens the blacklist and waits for the ones {@code shown}. */
    private BlacklistActivity openBlacklist(String account, String[] names, String... shown) throws Exception {
        driver.startSignedIn(server.store(), account);
        for (String name : names) {
            Store.User blocked = server.store().addUser(account + "_" + name.hashCode());
            server.store().setNickname(blocked, account + name);
            ServerApi.getInstance().setBlockState(blocked.uid, 1, RuntimeEnvironment.getApplication());
        }
        driver.settle(600, 3000); // a tap within 500 ms of the last one is dropped (Utils.isFastClick)
        assertTrue(driver.tap(R.id.home_bottom_tab5));
        // on the "我的" tab the card's left button opens the settings
        assertTrue("settings not opened", driver.runUntil(d -> d.tap(R.id.iv_nav_left)
                && d.top() instanceof FragmentContainerActivity, 10000));
        assertTrue(driver.runUntil(d -> d.tap(R.id.setting_black_name), 5000));
        // the list starts its pull-to-refresh after the header's delay
        assertTrue("blacklist not shown", driver.waitFor(d -> d.top() instanceof BlacklistActivity
                && java.util.Arrays.stream(shown).allMatch(name -> d.texts().contains(account + name)), 250, 10000));
        return (BlacklistActivity) driver.top();
    }

    private static int blockedOnServer() {
        HashMap<Object, Object> reply = ServerApi.getInstance().getBlockUserInfo(0, 20, RuntimeEnvironment.getApplication());
        List<?> users = (List<?>) reply.get("blockusers");
        return users == null ? 0 : users.size();
    }

    private static void confirm() {
        ((AlertDialog) ScreenDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void longPressUnblocksOneUser() throws Exception {
        BlacklistActivity blacklist = openBlacklist("black_one");
        ListView list = blacklist.findViewById(R.id.lv_activity_rank);
        list.getChildAt(0).performLongClick();
        confirm();
        assertTrue("row not removed", driver.runUntil(d -> d.texts().contains("black_one二号")
                && !d.texts().contains("black_one一号"), 5000));
        assertEquals(1, blockedOnServer());
    }

    @Test
    public void clearAllUnblocksEveryone() throws Exception {
        openBlacklist("black_all");
        assertTrue(driver.tap(R.id.btn_nav_right));
        confirm();
        assertTrue("list not cleared", driver.runUntil(d -> !d.texts().contains("black_all一号")
                && !d.texts().contains("black_all二号"), 5000));
        assertEquals(0, blockedOnServer());
    }

    @Test
    public void unblockingOneSkipsNobodyOnTheNextPage() throws Exception {
        // a page is ten users: the eleventh comes with the next page, after one of the ten is unblocked
        BlacklistActivity blacklist = openBlacklist("black_page", new String[]{"一号", "二号", "三号", "四号",
                "五号", "六号", "七号", "八号", "九号", "十号", "十一号"});
        ListView list = blacklist.findViewById(R.id.lv_activity_rank);
        assertTrue("first page not shown", driver.waitFor(d -> list.getCount() == 10 + 1 // and the footer
                && d.texts().stream().anyMatch(text -> text.startsWith("black_page")), 250, 10000));
        View row = list.getChildAt(list.getChildAt(0).getTop() < 0 ? 1 : 0); // a row shown whole
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0);
            row.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ScreenDriver.later(800); // held as a long press
        }
        assertTrue("no confirmation", driver.runUntil(d -> ScreenDriver.dialog() != null
                && d.touch(((AlertDialog) ScreenDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)), 5000));
        assertTrue("row not removed", driver.runUntil(d -> blockedOnServer() == 10, 5000));
        assertTrue("eleventh not shown", driver.waitFor(d -> {
            // towards the end; there a drag scrolls nothing, so a little back first
            ScreenDriver.drag(list, -1);
            ScreenDriver.drag(list, -1);
            ScreenDriver.drag(list, 1);
            ScreenDriver.drag(list, -1);
            return d.texts().contains("black_page十一号");
        }, 100, 10000));
    }
}
