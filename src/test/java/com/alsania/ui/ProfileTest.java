/*
 * Drives the own-profile editor from start to finish. openProfile signs in, seeds the account's
 * nickname and birthday in the stub store, and walks the "我的" tab and the card's edit button to
 * ProfileActivity. Each test then opens one field, fills the editor or the region picker, and
 * checks both the screen text and the stored user record. The test runner delivers no activity
 * results by itself, so confirmEdit and the region test hand the finished screen's result to the
 * profile screen through shadowOf(...).receiveResult.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.provider.RegionProvider;
import com.alsania.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Editing one's own profile: "我的" tab, the card's edit button, ProfileActivity and its field
 * editor, saved through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends PacedScreenTest {

    /** Signs in, opens the "我的" tab and the card's edit button: returns on ProfileActivity. */
    private ProfileActivity openProfile(String account, String nickname, long birthday) throws Exception {
        driver.startSignedIn(server.store(), account);
        Store.User me = server.store().findAccount(account);
        server.store().setNickname(me, nickname);
        // The birthday is written straight onto the shared user record rather than through a store
        // method, so it is done under the store's monitor, as user() in RankBoardTest does.
        synchronized (server.store()) {
            me.birthday = birthday;
        }
        // showOwnCard keeps tapping the tab until the seeded nickname is on the card, so the edit
        // button opens a profile that already holds that name.
        assertTrue("own card not loaded", showOwnCard(nickname, 10000));
        assertTrue(driver.runUntil(d -> d.tap(R.id.iv_nav_right), 5000));
        boolean shown = driver.runUntil(d -> d.top() instanceof ProfileActivity
                && d.texts().contains(nickname), 10000);
        assertTrue("profile not shown " + driver.top() + driver.texts(), shown);
        return (ProfileActivity) driver.top();
    }

    /** The editor returns its result to the screen that opened it, as the system would. */
    private void confirmEdit(Activity opener, String text) throws Exception {
        assertTrue("editor not shown", driver.runUntil(d -> d.top() instanceof EditActivity, 5000));
        Activity editor = driver.top();
        ((EditText) editor.findViewById(R.id.et_edit_contxt)).setText(text);
        editor.findViewById(R.id.btn_nav_right).performClick();
        // The editor finishes only when it accepts the text. When it refuses, as for an empty
        // nickname, it stays open and no result is delivered, which emptyNicknameIsRefused relies
        // on.
        if (editor.isFinishing()) {
            shadowOf(opener).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                    shadowOf(editor).getResultIntent());
        }
        driver.step();
    }

    /** Taps the picker's row with this text, scrolled to as a user would. */
    private void pick(String name) throws Exception {
        ListView list = driver.top().findViewById(R.id.lv_profile_select);
        int position = -1;
        // Each row is built from the adapter instead of being read from the list's children,
        // because rows scrolled off screen have no child view. The loop stops at the first match.
        for (int i = 0; i < list.getCount() && position < 0; i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_profile_select_title);
            if (name.equals(row.getText().toString())) {
                position = i;
            }
        }
        assertTrue("no row " + name + " in " + driver.texts(), position >= 0);
        list.setSelection(position);
        driver.settle(300, 2000);
        // performItemClick needs the child at its visible index. For example, position 22 with
        // first visible position 18 gives child 4.
        int shown = position - list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(shown), position, list.getItemIdAtPosition(position));
        driver.step();
    }

    /**
     * Returns a time in seconds, counting 366 days to a year so the result is at least that many
     * full years back. For example, yearsAgo(8) is 8 × 31,622,400 = 252,979,200 seconds before
     * now.
     */
    private static long yearsAgo(int years) {
        return System.currentTimeMillis() / 1000 - years * 366L * 24 * 3600;
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        ProfileActivity profile = openProfile("profile_nick", "旧昵称", yearsAgo(25));
        assertTrue(driver.tap(R.id.rl_profile_item_nickname));
        confirmEdit(profile, "新昵称");
        assertTrue("nickname not saved", driver.runUntil(d ->
                "新昵称".equals(server.store().findAccount("profile_nick").nickname), 5000));
        assertTrue(driver.runUntil(d -> d.texts().contains("新昵称"), 5000));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        ProfileActivity profile = openProfile("profile_empty", "留着的昵称", yearsAgo(25));
        assertTrue(driver.tap(R.id.rl_profile_item_nickname));
        confirmEdit(profile, "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue("editor closed", driver.top() instanceof EditActivity);
        assertEquals("留着的昵称", server.store().findAccount("profile_empty").nickname);
    }

    @Test
    public void underTwelveMayNotChangeTheProfile() throws Exception {
        // An eight-year-old birthday falls under the twelve-year limit the test name states, so
        // saving is refused with the error_input_age toast.
        ProfileActivity profile = openProfile("profile_young", "小朋友", yearsAgo(8));
        assertTrue(driver.tap(R.id.rl_profile_item_nickname));
        confirmEdit(profile, "大朋友");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_input_age),
                ShadowToast.getTextOfLatestToast());
        // The settle gives any save request time to reach the store before the unchanged nickname
        // is checked.
        driver.settle(300, 2000);
        assertEquals("小朋友", server.store().findAccount("profile_young").nickname);
    }

    @Test
    public void regionIsPickedProvinceCityDistrict() throws Exception {
        ProfileActivity profile = openProfile("profile_region", "川妹子", yearsAgo(25));
        assertTrue(driver.tap(R.id.rl_profile_item_city));
        assertTrue(driver.runUntil(d -> d.top() instanceof ProfileSelectActivity, 5000));
        Activity picker = driver.top();
        pick("四川省");
        pick("成都市");
        pick("武侯区");
        // Picking the district closes the picker, and its result is then handed to the profile
        // screen by hand.
        assertTrue("picker open", picker.isFinishing());
        shadowOf(profile).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertTrue(driver.runUntil(d -> d.texts().contains("四川省 成都市"), 5000));
        Store.User me = server.store().findAccount("profile_region");
        // The location is saved as three dash-separated parts. The last part is the zone id that
        // getZone resolves to the district name.
        assertTrue("location not saved", driver.runUntil(d -> me.location.split("-").length == 3, 5000));
        assertEquals("四川省 成都市", Utils.getLocationName(me.location));
        assertEquals("武侯区", RegionProvider.getZone(Integer.parseInt(me.location.split("-")[2])).getName());
    }
}
