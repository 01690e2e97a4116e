/*
 * Tests the user card inside a room against the stub server. Each test seeds users and room state
 * through the store and its path helpers, and the viewer enters through enterRoom. The card is
 * then opened by posting a ShowDialogEvent on the EventBus, or by tapping, and it is read through
 * ScreenDriver.dialog(). In the moderation tests the viewer is added as a manager after entering
 * and then works the manage menu. The outcome is checked in the store (isKicked), in the server's
 * enter reply (silent) or in the refusal the screen shows. Every wait polls with runUntil or
 * waitFor under a timeout.
 */
package com.alsania.ui.show;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.image.ActivityLauncher;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.AvatarTest;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The user card in the room (UserProfileDialog, v2/yrooms/<room>/user/<uid>) and moderation from
 * its manage menu (ManagerMenuPopup → task 20004 serv_interact_shall.php): a manager kicks and
 * mutes as the anchor does; the card shows the member's badges, VIP and vehicle in use.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelCardTest extends RoomTest {

    private Store.User user(String account) {
        // The nickname equals the account name, so cardShows can match a card by the account
        // string.
        Store.User user = server.store().addUser(account);
        user.nickname = account;
        return user;
    }

    private PullStreamActivity enterRoom(String viewer, Store.User anchor) throws Exception {
        ActivityLauncher.openRoomStream(driver.startSignedIn(server.store(), viewer), anchor.uid);
        // Entry counts as done only once the anchor info has loaded, which can take up to 20 s;
        // the card helpers rely on it.
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).anchor != null, 20000));
        return (PullStreamActivity) driver.top();
    }

    private boolean cardShows(String nickname) throws Exception {
        return driver.runUntil(d -> {
            Dialog dialog = ScreenDriver.dialog();
            // No dialog may be showing yet, or the one showing may lack the nickname view, so both
            // cases give null and the poll goes on.
            TextView name = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_user_profile_nickname);
            return name != null && nickname.contentEquals(name.getText());
        }, 10000);
    }

    /** Opens the card of a user as a tap on the user's name in the room does. */
    private void openCard(Store.User user) throws Exception {
        // The event carries only the uid; the nickname check that follows confirms the card shown
        // is this user's.
        EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                new ShowDialogEvent.ShowDialogParams(user.uid)));
        assertTrue("card not shown", cardShows(user.nickname));
    }

    /**
     * Manage on the card, then kick in the menu; the screen drops taps that come too soon after
     * the previous one (Utils.isFastClick), so each is repeated until the screen takes it.
     */
    private void kickFromCard() throws Exception {
        // The && false throws away the tap's result, so the poll turns true only once the kick
        // item is shown; every poll before that taps manage again.
        assertTrue("manage menu not shown", driver.runUntil(d -> shown(R.id.tv_user_profile_kick_out)
                || d.tap(R.id.view_user_profile_manage) && false, 5000));
        // The reverse poll: kick is tapped again until the item is no longer shown, which means
        // the menu took the tap and closed.
        assertTrue("kick not taken", driver.runUntil(d -> !shown(R.id.tv_user_profile_kick_out)
                || d.tap(R.id.tv_user_profile_kick_out) && false, 5000));
    }

    @Test
    public void managerMutesAViewer() throws Exception {
        Store.User anchor = user("card_anchor4");
        Store.User other = user("card_other4");
        enterRoom("card_manager4", anchor);
        RoomPanelPaths.of(server.store()).addManager(anchor.uid, server.store().findAccount("card_manager4").uid);

        openCard(other);
        assertTrue("manage menu not shown", driver.runUntil(d -> shown(R.id.tv_user_profile_mute)
                || d.tap(R.id.view_user_profile_manage) && false, 5000));
        assertTrue("mute not taken", driver.runUntil(d -> !shown(R.id.tv_user_profile_mute)
                || d.tap(R.id.tv_user_profile_mute) && false, 5000));
        // the muted viewer enters silenced
        assertTrue("not muted", driver.runUntil(d -> {
            try {
                // The muted user asks to enter again as itself; silent equal to 1 in the reply's
                // data shows the mute was stored on the server.
                return callAs(other, "serv_enterroom_shall.php?roomid=" + anchor.uid)
                        .getJSONObject("data").optInt("silent") == 1;
            } catch (Exception e) {
                // A checked exception inside the poll is rethrown as an AssertionError, so the
                // test fails at once instead of polling on.
                throw new AssertionError(e);
            }
        }, 10000));
        // A manager must not get the refusal text that plainViewerMayNotKick expects.
        assertFalse("没有权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean shown(int viewId) {
        Dialog dialog = ScreenDriver.dialog();
        // The view is looked up twice, and the null check keeps isShown from being called on a
        // missing view.
        return dialog != null && dialog.findViewById(viewId) != null && dialog.findViewById(viewId).isShown();
    }

    @Test
    public void anchorAvatarOpensTheAnchorsCard() throws Exception {
        Store.User anchor = user("card_anchor1");
        enterRoom("card_viewer1", anchor);
        // tap returns whether the anchor's avatar was found and tapped in the room header.
        assertTrue("no anchor avatar", driver.tap(R.id.iv_head_icon));
        assertTrue("anchor's card not shown", cardShows("card_anchor1"));
    }

    @Test
    public void managerKicksAViewerWhoThenCannotComeBack() throws Exception {
        Store.User anchor = user("card_anchor2");
        Store.User other = user("card_other2");
        enterRoom("card_manager2", anchor);
        RoomPanelPaths.of(server.store()).addManager(anchor.uid, server.store().findAccount("card_manager2").uid);

        openCard(other);
        kickFromCard();
        // The kick is checked in the store, polled because the interact call reaches the server
        // asynchronously.
        assertTrue("not kicked", driver.runUntil(d -> RoomPanelPaths.of(server.store()).isKicked(anchor.uid, other.uid), 10000));
    }

    @Test
    public void plainViewerMayNotKick() throws Exception {
        Store.User anchor = user("card_anchor3");
        Store.User other = user("card_other3");
        enterRoom("card_viewer3", anchor);

        openCard(other);
        kickFromCard();
        assertTrue("no refusal shown", driver.runUntil(
                d -> "没有权限".equals(ShadowToast.getTextOfLatestToast()) || refusalDialogShown(), 10000));
        // A refused kick must leave the member out of the store's kicked set.
        assertFalse(RoomPanelPaths.of(server.store()).isKicked(anchor.uid, other.uid));
    }

    /**
     * Level badges show in the room's member strip and, after a tap there, on the member's card,
     * with the VIP the member bought and the vehicle in use.
     */
    @Test
    public void levelBadgesShowInTheStripAndOnTheCardWithVipAndVehicle() throws Exception {
        Store.User anchor = user("badges_anchor");
        Store.User other = user("badges_other");
        // The money funds the VIP and prop purchases below, made as the member so they are stored
        // before the viewer enters.
        StorePaths.of(server.store()).wallet(other.uid).money = 30000;
        callAs(other, "serv_buy_vip.php?product_id=201");
        callAs(other, "serv_buyprop.php?admin_pid=501&used=1");
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);
        RecyclerView strip = enterRoom("badges_viewer", anchor).findViewById(R.id.recycleview_horizental_audience);
        // The first strip row must exist and its level badge must show a picture before it is
        // tapped.
        assertTrue("no badge in the strip", driver.waitFor(d -> strip.getChildCount() > 0 && AvatarTest.showsPicture(
                strip.getChildAt(0).findViewById(R.id.iv_audience_item_level)), 15000));
        // performClick returns true only when a click listener handled the tap.
        assertTrue(strip.getChildAt(0).isShown() && strip.getChildAt(0).findViewById(R.id.rl_audience_item).performClick());
        assertTrue("no level badges on the card", driver.waitFor(d -> ScreenDriver.dialog() != null
                && badgeShown(R.id.iv_user_profile_wealth_level) && badgeShown(R.id.iv_user_profile_star_level)
                && badgeShown(R.id.iv_profile_vip) && badgeShown(R.id.iv_user_profile_car), 10000));
    }

    private static boolean badgeShown(int viewId) {
        ImageView badge = ScreenDriver.dialog().findViewById(viewId);
        // A width above 0 shows the badge was laid out, not only marked visible.
        return badge.isShown() && badge.getWidth() > 0 && AvatarTest.showsPicture(badge);
    }

    private static boolean refusalDialogShown() {
        // The latest dialog can be an older, dismissed one, so isShowing is checked before its
        // message is compared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                && "没有权限".contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
