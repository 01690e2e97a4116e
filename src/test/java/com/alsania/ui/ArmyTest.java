/*
 * Drives the app's army screens through the inherited ScreenDriver against a test server whose
 * Store and ArmyPaths each test seeds directly before launch and reads back afterwards, to check
 * what the app sent. The static helpers sign in and reach the rankings page, then wait on UI
 * conditions: a screen class, a visible text or the latest toast. The private helpers chain these
 * into paths through the "more" menu. Store fields that the test thread shares with the server are
 * written under the store's or ArmyPaths' lock. Armies founded through boardOnlyArmy are recorded
 * per test and dismissed in the @After method, so they never stay on the boards of later tests.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ArmyPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The clans as the program reaches them: the square's guard page with the rankings,
 * its "more" menu; for a visitor create, join and search, for members and managers the join
 * requests, the rally, its list, the contributions, the army's page with its announcement, name,
 * quit and dismiss, and the members; against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmyTest extends ScreenTest {

    /**
     * Adds an account whose nickname equals its account string, so tests can assert on that string
     * wherever the app shows the nickname (e.g. "army_asker" in the approval list); the nickname
     * is written under the store's lock because the server reads it.
     */
    static Store.User user(String account) {
        Store.User user = server.store().addUser(account);
        synchronized (server.store()) {
            user.nickname = account;
        }
        return user;
    }

    static ArmyPaths armies() {
        return ArmyPaths.of(server.store());
    }

    /** Signs in, opens the square tab and its guard page: the army rankings. */
    static Store.User openArmyHome(ScreenDriver driver, String account) throws Exception {
        // The default seeding step does nothing, so the user starts with no army.
        return openArmyHome(driver, account, user -> { });
    }

    /** The same, with {@code before} run on the stand-in's account before the app starts. */
    static Store.User openArmyHome(ScreenDriver driver, String account,
            java.util.function.Consumer<Store.User> before) throws Exception {
        // The account exists with its nickname before the app launches; `before` then runs while
        // the app is still stopped, so armies tied to the user's uid are already in place when the
        // app first asks about them.
        Store.User user = ScreenDriver.storeAccount(server.store(), account, "secret1", "secret1");
        synchronized (server.store()) {
            user.nickname = account;
        }
        before.accept(user);
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("home not reached", reached(driver, HomeActivity.class));
        // The second bottom tab is the square; the guard tab is found by its visible label and
        // clicked, retried for up to 5000 because the tab may not be laid out yet.
        assertTrue(driver.tap(R.id.home_bottom_tab2));
        assertTrue("no guard tab", driver.runUntil(d -> clickText(d.top().getWindow().getDecorView(), "护卫队"), 5000));
        // The rankings page counts as reached once the total board's title "军团总榜" is among the
        // screen's texts; the texts are the failure message.
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("军团总榜"), 5000));
        return user;
    }

    /** Opens the home's "more" menu once the rankings have told who the user is in the armies. */
    static void openMenu(ScreenDriver driver) throws Exception {
        // In one pass this is true only if no dialog was open, the title's right button took the
        // tap, and a dialog then shows; checking for no dialog first keeps a retry from tapping
        // while the menu is already up.
        assertTrue("no army menu", driver.runUntil(d -> ScreenDriver.dialog() == null
                && d.tap(R.id.layout_army_title_right) && ScreenDriver.dialog() != null, 10000));
    }

    /**
     * False when no shown TextView carries exactly this text, or when the one found has no click
     * listener, since performClick reports whether a listener ran.
     */
    static boolean clickText(View view, String text) {
        TextView found = findText(view, text);
        return found != null && found.performClick();
    }

    static boolean reached(ScreenDriver driver, Class<?> screen) throws Exception {
        // Compares the exact class, so a subclass of `screen` on top does not count.
        return driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 10000);
    }

    static boolean shows(ScreenDriver driver, String text) throws Exception {
        return driver.runUntil(d -> d.texts().contains(text), 10000);
    }

    static boolean toasted(ScreenDriver driver, String text) throws Exception {
        // Only the most recent toast is compared, so a matching toast followed by another one
        // within the wait is missed.
        return driver.runUntil(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** A picture as the gallery hands it back. */
    static Uri picture(Activity screen) throws Exception {
        // The same file name in the screen's cache dir is overwritten on each call; the 64x64
        // single-colour PNG is enough for the screen to decode and show an icon.
        File picture = new File(screen.getCacheDir(), "army_icon.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3300);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    /**
     * Sets the text directly on the top activity's field, without key events; the cast fails if
     * `viewId` is not an EditText there.
     */
    static void type(ScreenDriver driver, int viewId, String text) {
        ((EditText) driver.top().findViewById(viewId)).setText(text);
    }

    /** Opens the home's "more" menu and from it one of its screens. */
    private void openFromMenu(int item, Class<?> screen) throws Exception {
        openMenu(driver);
        assertTrue(driver.tap(item));
        assertTrue(reached(driver, screen));
    }

    /** From the menu: the user's army's page, then its manage dialog (the nav's right button). */
    private void openManageDialog() throws Exception {
        // The menu's "mine" item opens the army's page only when the user already belongs to an
        // army; for a user without one it opens ArmyCreateActivity instead, as the creation tests
        // rely on.
        openFromMenu(R.id.layout_dialog_army_function_mine, TeamPersonActivity.class);
        assertTrue(driver.runUntil(d -> d.tap(R.id.btn_nav_right), 10000));
    }

    /** From the menu: the search, once the hot armies have come, with the name typed and sent. */
    private void search(String name) throws Exception {
        openFromMenu(R.id.layout_dialog_army_function_search, SearchArmyActivity.class);
        // a search sent while the hot armies still load is dropped (SearchArmyActivity's guard)
        assertTrue(shows(driver, "热门军团"));
        // The search is sent with the nav bar's right button, not a keyboard action.
        type(driver, R.id.et_search_army, name);
        assertTrue(driver.tap(R.id.btn_nav_right));
    }

    @Test
    public void theRankingsShowTheArmies() throws Exception {
        Store.User captain = user("armyhome_rank_captain");
        ArmyPaths.Army army = armies().found("赤焰", "", captain.uid);
        synchronized (armies()) {
            // Written under the ArmyPaths lock, since the server reads the same map when it
            // answers the rankings.
            army.contributions.put(captain.uid, 500);
        }
        Store.User user = openArmyHome(driver, "armyhome_ranker");
        assertTrue(driver.texts().toString(), shows(driver, "赤焰"));
        // its place on the board opens the army's page, where a visitor asks to join
        TextView name = findText(driver.top().getWindow().getDecorView(), "赤焰");
        // The name TextView itself may not take clicks, so the click goes to the view
        // Views.clickable returns for it.
        assertTrue(Views.clickable(name).performClick());
        assertTrue(reached(driver, TeamPersonActivity.class));
        assertTrue(driver.texts().toString(), shows(driver, "团长：armyhome_rank_captain"));
        // The join button is retried for up to 10000 until it takes the tap, since the page fills
        // in from the server.
        assertTrue(driver.runUntil(d -> d.tap(R.id.btn_team_join), 10000));
        assertTrue(toasted(driver, "申请已提交，请等待审核"));
        // Joining only files a request: the user is still not a member until a manager approves.
        assertFalse(army.members.containsKey(user.uid));
    }

    static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, styled text included; isShown
        // also requires every ancestor to be visible, so a view on a hidden page or row never
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order: the first shown match wins, so with duplicate texts the
            // earliest in the tree is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEmptyArmyNameIsRefused() throws Exception {
        Store.User user = openArmyHome(driver, "armyhome_noname");
        openFromMenu(R.id.layout_dialog_army_function_mine, ArmyCreateActivity.class);
        assertTrue(driver.tap(R.id.button_army_create));
        // The empty-name check is made on the screen itself, so the toast is read at once without
        // waiting for the server.
        assertEquals("请填写军团名称", ShadowToast.getTextOfLatestToast());
        assertNull(armies().armyOf(user.uid));
    }

    @Test
    public void aVisitorCreatesAnArmyWithAnIcon() throws Exception {
        Store.User user = openArmyHome(driver, "armyhome_founder");
        openFromMenu(R.id.layout_dialog_army_function_mine, ArmyCreateActivity.class);
        ArmyCreateActivity screen = (ArmyCreateActivity) driver.top();
        type(driver, R.id.editText_army_create_name, "烈风");
        type(driver, R.id.editText_army_notic, "欢迎加入");
        // the icon: the gallery the screen asks for hands back a picture
        assertTrue(driver.tap(R.id.imageView_army_create_icon));
        // The tap above only makes the screen ask for a picture; the result is fed straight into
        // onActivityResult with request code 1 and the picture's file Uri as the data.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picture(screen)));
        android.widget.ImageView icon = screen.findViewById(R.id.imageView_army_create_icon);
        assertTrue("icon not shown", driver.runUntil(d -> icon.getDrawable() != null, 10000));
        assertTrue(driver.tap(R.id.button_army_create));
        // Polled on the server's side, because the app uploads the icon and creates the army over
        // the network; the latest toast is shown on failure.
        assertTrue("army not created: " + ShadowToast.getTextOfLatestToast(),
                driver.runUntil(d -> armies().armyOf(user.uid) != null, 10000));
        ArmyPaths.Army army = armies().armyOf(user.uid);
        assertEquals("烈风", army.name);
        assertEquals("欢迎加入", army.announcement);
        // A non-empty icon on the server's army shows that the picked picture was uploaded
        // together with the army.
        assertFalse("no icon uploaded", army.icon.isEmpty());
        assertTrue(reached(driver, TeamPersonActivity.class));
        assertTrue(driver.texts().toString(), shows(driver, "欢迎加入"));
    }

    @Test
    public void aVisitorAsksToJoinAnArmy() throws Exception {
        Store.User captain = user("armyhome_join_captain");
        ArmyPaths.Army army = armies().found("猛虎", "一起玩", captain.uid);
        Store.User user = openArmyHome(driver, "armyhome_joiner");
        openFromMenu(R.id.layout_dialog_army_function_member, JoinTeamGroupActivity.class);
        assertTrue(driver.texts().toString(), shows(driver, "猛虎"));
        // The join button inside the army's row in the join list; the wait covers the list still
        // loading.
        assertTrue(driver.runUntil(d -> d.tap(R.id.tv_team_group_join), 10000));
        assertTrue(toasted(driver, "申请已提交，请等待审核"));
        assertFalse(army.members.containsKey(user.uid));
    }

    @Test
    public void searchFindsAnArmyByName() throws Exception {
        Store.User captain = user("armyhome_search_captain");
        armies().found("飞龙", "", captain.uid);
        openArmyHome(driver, "armyhome_searcher");
        search("飞龙");
        assertTrue(shows(driver, "搜索结果"));
        assertTrue(driver.texts().toString(), shows(driver, "飞龙"));
        // the row opens the army's page
        View row = findText(driver.top().findViewById(R.id.lv_store_content), "飞龙");
        // Climbs from the name's TextView to the ListView's direct child, the row itself, because
        // the row is what opens the army.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        // With e.g. three nested layouts in the row, the loop climbs three times before its parent
        // is the ListView.
        assertTrue(row.performClick());
        assertTrue(reached(driver, TeamPersonActivity.class));
        assertTrue(driver.texts().toString(), shows(driver, "团长：armyhome_search_captain"));
    }

    @Test
    public void aSearchWithNoResultSaysSo() throws Exception {
        openArmyHome(driver, "armyhome_searcher2");
        search("无此军团");
        // The no-result text shows only after a search is sent, which is what separates it from
        // the hot-armies list.
        assertTrue(driver.texts().toString(), shows(driver, "没有找到相关军团"));
    }

    /** Signs in as the captain of a new army named {@code name}: the menu is the member's. */
    private ArmyPaths.Army[] captainOf(String account, String name) throws Exception {
        // A one-element array lets the lambda hand back the army it founds; founding happens
        // before launch, so the app first sees the user as its captain, with announcement "欢迎".
        ArmyPaths.Army[] army = new ArmyPaths.Army[1];
        openArmyHome(driver, account, user -> army[0] = armies().found(name, "欢迎", user.uid));
        return army;
    }

    @Test
    public void aManagerLetsAnAskerIn() throws Exception {
        Store.User asker = user("army_asker");
        ArmyPaths.Army[] made = new ArmyPaths.Army[1];
        openArmyHome(driver, "army_approver", user -> {
            made[0] = armies().found("雄鹰", "", user.uid);
            // The pending request is seeded before launch, so the menu already counts it when it
            // opens.
            armies().apply(made[0], asker.uid);
        });
        ArmyPaths.Army army = made[0];
        openMenu(driver);
        // the menu counts the waiting request
        TextView waiting = ScreenDriver.dialog().findViewById(R.id.button_dialog_army_frunction_approve_number);
        assertTrue(waiting.isShown());
        // One request waiting gives the badge the text "1".
        assertEquals("1", waiting.getText().toString());
        assertTrue(driver.tap(R.id.layout_dialog_army_function_approve));
        assertTrue(reached(driver, ArmyApproveAdd.class));
        assertTrue(driver.texts().toString(), shows(driver, "army_asker"));
        assertTrue(driver.runUntil(d -> d.tap(R.id.button_item_army_approveadd_yes), 10000));
        // Membership is checked on the server, since the approval is sent over the network.
        assertTrue("not let in", driver.runUntil(d -> army.members.containsKey(asker.uid), 10000));
        assertTrue(toasted(driver, "修改成功"));
    }

    @Test
    public void aManagerCallsTheArmyToARoom() throws Exception {
        ArmyPaths.Army army = captainOf("army_caller", "狂狮")[0];
        openFromMenu(R.id.layout_dialog_army_function_gather, SendMassTeamActivity.class);
        // Any existing user's uid serves as the room id to call the army to; the captain's own uid
        // is used.
        type(driver, R.id.et_send_mass_roomid, String.valueOf(army.captainUid));
        assertTrue(driver.tap(R.id.tv_send_mass));
        assertTrue(toasted(driver, "集结已发出"));
    }

    @Test
    public void aManagerCallsTheArmyFromTheRoomsTreasureBox() throws Exception {
        // The chat server is started so the room can be entered.
        stubchat.ChatServer.start();
        Store.User anchor = user("army_box_anchor");
        Store.User captain = ScreenDriver.storeAccount(server.store(), "army_box_caller", "secret1", "secret1");
        armies().found("黄龙", "", captain.uid);
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("home not reached", reached(driver, HomeActivity.class));
        // Opens the anchor's room directly, as the home screen's room cards do.
        com.alsania.image.ActivityLauncher.openRoomStream(driver.top(), anchor.uid);
        // The room counts as entered once its activity has loaded the anchor.
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof com.alsania.ui.show.PullStreamActivity
                && ((com.alsania.ui.show.PullStreamActivity) d.top()).anchor != null, 20000));
        // the chest icon opens the treasure box; its rally tool asks whether the user leads an
        // army, then offers this room (taps closer together than the app's click interval are
        // ignored by it, so they are repeated until the dialog shows)
        assertTrue("no rally dialog", driver.runUntil(d -> {
            Dialog shown = ScreenDriver.dialog();
            // Done once the rally dialog, the one with the room field, is showing.
            if (shown != null && shown.findViewById(R.id.et_mass_room) != null) {
                return true;
            }
            View tool = shown == null ? null : findText(shown.getWindow().getDecorView(), "集结号");
            // The "集结号" text sits inside the tool, so the loop climbs to the nearest ancestor that
            // has a click listener and clicks that.
            while (tool != null && !tool.hasOnClickListeners()) {
                tool = tool.getParent() instanceof View ? (View) tool.getParent() : null;
            }
            if (tool != null) {
                tool.performClick();
            } else {
                // No dialog and no tool yet: tap the chest icon, then loop again, since each pass
                // returns false until the rally dialog shows.
                d.tap(R.id.icon_show_chest);
            }
            return false;
        }, 15000));
        EditText room = ScreenDriver.dialog().findViewById(R.id.et_mass_room);
        // The rally dialog is filled in with the room the user is in, the anchor's uid.
        assertEquals(String.valueOf(anchor.uid), room.getText().toString());
        assertTrue(driver.tap(R.id.btn_send_mass));
        assertTrue(toasted(driver, "集结已发出"));
    }

    @Test
    public void theMassListShowsTheCalls() throws Exception {
        ArmyPaths.Army army = captainOf("army_masses", "苍狼")[0];
        // One rally is seeded for the army, by the captain and for the captain's uid as room; the
        // list shows it as "nickname(uid)".
        armies().mass(army, army.captainUid, army.captainUid);
        openFromMenu(R.id.layout_dialog_army_function_state, ArmyMassListActivity.class);
        assertTrue(driver.texts().toString(), driver.runUntil(
                d -> d.texts().stream().anyMatch(t -> t.contains("army_masses(" + army.captainUid + ")")), 10000));
    }

    @Test
    public void aRallyInTheListOpensItsRoom() throws Exception {
        stubchat.ChatServer.start();
        Store.User anchor = user("army_rally_anchor");
        ArmyPaths.Army army = captainOf("army_rallied", "白虎")[0];
        // The rally is seeded for the anchor's room, so opening it must land in that room, as the
        // assert on getRoomId checks.
        armies().mass(army, army.captainUid, anchor.uid);
        openFromMenu(R.id.layout_dialog_army_function_state, ArmyMassListActivity.class);
        assertTrue(driver.runUntil(d -> d.tap(R.id.tv_army_mass), 10000));
        // off Wi-Fi the list asks first
        if (ScreenDriver.dialog() != null) {
            assertTrue(driver.texts().toString(), driver.texts().contains("继续观看"));
            // button1 is the positive button of the warning dialog, the one that goes on to the
            // room.
            assertTrue(driver.tap(android.R.id.button1));
        }
        assertTrue("room not opened: " + driver.top(), driver.runUntil(
                d -> d.top() instanceof com.alsania.ui.show.PullStreamActivity, 20000));
        assertEquals(anchor.uid, ((com.alsania.ui.show.PullStreamActivity) driver.top()).getRoomId());
    }

    @Test
    public void aMembersGiftsInRoomsAreTheArmysContribution() throws Exception {
        Store.User member = user("army_gift_member");
        Store.User anchor = user("army_gift_anchor");
        ArmyPaths.Army army = captainOf("army_giver", "金雕")[0];
        synchronized (armies()) {
            // The member joins as role 0, a plain member; a manager is 1, as the promotion test
            // checks.
            army.members.put(member.uid, 0);
        }
        // 100 coins cover the three 10-coin roses sent below.
        StorePaths.of(server.store()).wallet(member.uid).money = 100;
        // from the member's own phone: three roses (10 coins each) to the anchor of a room
        JSONObject sent = callAs(member, "serv_givegift_shall.php?roomid=" + anchor.uid + "&fuid=" + anchor.uid
                + "&gids=1&giftcount=3");
        // Status code 0 means the server accepted the gift.
        assertEquals(sent.toString(), 0, sent.getJSONObject("status").getInt("statuscode"));
        openFromMenu(R.id.layout_dialog_army_function_contribution, ArmyContributionActivity.class);
        assertTrue(driver.texts().toString(), shows(driver, "army_gift_member"));
        // Three roses at 10 coins each put 30 against the member's name on the contribution board.
        assertTrue(driver.texts().toString(), shows(driver, "30"));
        // the first place opens the member's card
        assertTrue(driver.tap(R.id.ll_ranked_first));
        assertTrue(reached(driver, CardActivity.class));
        // The card is opened for the member's uid, passed in the intent's "id" extra.
        assertEquals(member.uid, driver.top().getIntent().getIntExtra("id", 0));
    }

    /** A member who left is gone from the board pulled down again: their place is empty, and a finger on it does nothing. */
    @Test
    public void aMemberWhoLeftIsGoneFromTheContributionsPulledAgain() throws Exception {
        Store.User second = user("army_board_second");
        Store.User third = user("army_board_third");
        ArmyPaths.Army army = captainOf("army_board_captain", "白鹭")[0];
        synchronized (armies()) {
            army.members.put(second.uid, 0);
            army.members.put(third.uid, 0);
            army.contributions.put(army.captainUid, 300);
            army.contributions.put(second.uid, 200);
            // 300, 200 and 100 place the captain first, the second member second and the third
            // member third on the podium.
            army.contributions.put(third.uid, 100);
        }
        openFromMenu(R.id.layout_dialog_army_function_contribution, ArmyContributionActivity.class);
        assertTrue(driver.texts().toString(), shows(driver, "army_board_third"));
        // The third member leaves through the server as their own client; the screen only learns
        // of it when it is refreshed.
        JSONObject left = callAs(third, "armyservice/armygroupinfo/exitarmygroup.do?armyGroupId=" + army.id);
        assertEquals(left.toString(), 0, left.getJSONObject("status").getInt("statuscode"));
        // Pulling the list down makes the board reload from the server.
        driver.pullDown(driver.top().findViewById(R.id.lv_activity_contribution));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> !d.texts().contains("army_board_third"), 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains("army_board_second"));
        // The third place, now empty, is touched like a finger; after settling, the contribution
        // screen must still be on top, so no card was opened.
        assertTrue(driver.touch(driver.top().findViewById(R.id.ll_ranked_thrid)));
        driver.settle(500, 3000);
        assertTrue(driver.top() instanceof ArmyContributionActivity);
    }

    /** The first place of the board whose tab is chosen (the boards' pager's page): the podium's middle name. */
    static String firstPlace(ScreenDriver driver) {
        // The boards' pager is the one whose first page is titled "守护日榜"; other pagers on the
        // screen are skipped.
        androidx.viewpager.widget.ViewPager boards = Views.find(driver.top().getWindow().getDecorView(),
                androidx.viewpager.widget.ViewPager.class,
                pager -> pager.getAdapter() != null && "守护日榜".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
        // The pager keeps neighbouring pages laid out, so several visible first-place names can be
        // found; only the one on the current page counts.
        for (TextView name : Views.findAll(boards, TextView.class,
                v -> v.getId() == R.id.textView_army_listview_first_name_center && v.isShown())) {
            // the pager lays page i out at i times its width and margin
            View page = name;
            while (page.getParent() != boards) {
                page = (View) page.getParent();
            }
            // Page index is the page's left edge over the width plus margin, rounded: with width
            // 720 and margin 0 a page at left 1440 is page 2. Returns null if no match is on the
            // current page.
            if (Math.round(page.getLeft() / (float) (boards.getWidth() + boards.getPageMargin())) == boards.getCurrentItem()) {
                return name.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void eachBoardRanksByItsType() throws Exception {
        Store.User oldCaptain = user("army_board_old");
        Store.User newCaptain = user("army_board_new");
        Store.User oldRoom = user("army_board_old_room");
        Store.User newRoom = user("army_board_new_room");
        armies().found("老将", "", oldCaptain.uid);
        armies().found("新锐", "", newCaptain.uid);
        // gifts the captains gave in rooms: the older army's eight days ago, the newer one's now
        long now = System.currentTimeMillis() / 1000;
        // Eight days back puts the older army's 100000 outside both today and this week, but it
        // still counts in the totals.
        armies().contribute(oldCaptain.uid, oldRoom.uid, 100000, now - 8 * 24 * 3600);
        // The newer army's 50000 counts today and this week, but is below 100000 in the totals.
        armies().contribute(newCaptain.uid, newRoom.uid, 50000, now);
        openArmyHome(driver, "army_board_viewer");
        // the armies by today's gifts and by all; the rooms by this week's gifts and by all
        String[][] boards = {{"守护日榜", "新锐"}, {"守护总榜", "老将"},
                {"军团周榜", "army_board_new_room"}, {"军团总榜", "army_board_old_room"}};
        for (String[] board : boards) {
            // Each board is chosen by clicking its tab title, then its first place is awaited.
            assertTrue(clickText(driver.top().getWindow().getDecorView(), board[0]));
            assertTrue(board[0] + " first: " + firstPlace(driver),
                    driver.waitFor(d -> board[1].equals(firstPlace(d)), 10000));
        }
    }

    /** Armies a test founded for a board only, dismissed after it: they take no other test's place. */
    private final java.util.Map<Store.User, ArmyPaths.Army> boardOnly = new java.util.LinkedHashMap<>();

    /** Founds an army for a board only. */
    private ArmyPaths.Army boardOnlyArmy(String name) {
        Store.User captain = user(name + "_captain");
        ArmyPaths.Army army = armies().found(name, "", captain.uid);
        // Recorded so that dismissBoardOnlyArmies dismisses the army after the test.
        boardOnly.put(captain, army);
        return army;
    }

    /** Each captain dismisses the army from another phone. */
    @After
    public void dismissBoardOnlyArmies() throws Exception {
        for (java.util.Map.Entry<Store.User, ArmyPaths.Army> army : boardOnly.entrySet()) {
            // The captain's own call to the status endpoint dismisses the army; the response is
            // not checked.
            callAs(army.getKey(), "armyservice/armygroupinfo/updatearmygroupstatus.do?armyGroupId=" + army.getValue().id);
        }
    }

    /** A room whose anchor's nickname holds a percent sign heads the week's room board, named as is. */
    @Test
    public void aNicknameWithAPercentSignHeadsTheRoomBoard() throws Exception {
        ArmyPaths.Army army = boardOnlyArmy("百分");
        Store.User room = user("army_percent_room");
        synchronized (server.store()) {
            // The nickname is set under the store's lock, since the server reads it when it
            // answers the boards.
            room.nickname = "满分100%";
        }
        // 900000 given now is meant to put this room first on the week's room board, with its
        // nickname shown unchanged, percent sign included.
        armies().contribute(army.captainUid, room.uid, 900000, System.currentTimeMillis() / 1000);
        openArmyHome(driver, "army_percent_viewer");
        assertTrue(clickText(driver.top().getWindow().getDecorView(), "军团周榜"));
        assertTrue("first: " + firstPlace(driver), driver.waitFor(d -> "满分100%".equals(firstPlace(d)), 10000));
    }

    /** The list of the board the pager shows. */
    static android.widget.ListView shownBoard(ScreenDriver driver) {
        // The same pager lookup as in firstPlace; here the ListView with id viewPager_army_list on
        // the current page is returned, or null.
        androidx.viewpager.widget.ViewPager boards = Views.find(driver.top().getWindow().getDecorView(),
                androidx.viewpager.widget.ViewPager.class,
                pager -> pager.getAdapter() != null && "守护日榜".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
        for (android.widget.ListView list : Views.findAll(boards, android.widget.ListView.class,
                v -> v.getId() == R.id.viewPager_army_list)) {
            View page = list;
            while (page.getParent() != boards) {
                page = (View) page.getParent();
            }
            if (Math.round(page.getLeft() / (float) (boards.getWidth() + boards.getPageMargin())) == boards.getCurrentItem()) {
                return list;
            }
        }
        return null;
    }

    static com.alsania.adapter.ArmyRankAdapter rankAdapter(android.widget.ListView board) {
        // The list has header views, so its adapter is a HeaderViewListAdapter; the
        // ArmyRankAdapter is the wrapped one, and the cast fails for any other.
        return (com.alsania.adapter.ArmyRankAdapter) ((android.widget.HeaderViewListAdapter) board.getAdapter()).getWrappedAdapter();
    }

    /** The board's entries as its adapter holds them (three or more). */
    static java.util.ArrayList<com.alsania.show.bean.ArmyListBean> entries(com.alsania.adapter.ArmyRankAdapter adapter) {
        java.util.ArrayList<com.alsania.show.bean.ArmyListBean> entries = new java.util.ArrayList<>();
        // Reads indices 0 to getCount()+1, as the adapter answers getItem for two positions beyond
        // its count: a count of 1 gives three entries.
        for (int i = 0; i < adapter.getCount() + 2; i++) {
            entries.add((com.alsania.show.bean.ArmyListBean) adapter.getItem(i));
        }
        return entries;
    }

    /** The board given fewer entries than it showed keeps no old second place on its podium. */
    @Test
    public void aBoardGivenFewerEntriesShowsNoOldSecondPlace() throws Exception {
        // Three armies fill the podium's first and second places.
        for (String name : new String[]{"army甲", "army乙", "army丙"}) {
            boardOnlyArmy(name);
        }
        openArmyHome(driver, "army_fewer_viewer");
        // Waits until the board's second entry is shown by name, so the podium really had a second
        // place before the data shrinks.
        assertTrue(driver.waitFor(d -> shownBoard(d) != null && rankAdapter(shownBoard(d)).getCount() > 0
                && findText(shownBoard(d), entries(rankAdapter(shownBoard(d))).get(1).getArmyName()) != null, 10000));
        android.widget.ListView board = shownBoard(driver);
        com.alsania.adapter.ArmyRankAdapter adapter = rankAdapter(board);
        java.util.ArrayList<com.alsania.show.bean.ArmyListBean> entries = entries(adapter);
        // the board's list now holds its first entry only
        adapter.updateData(new java.util.ArrayList<>(entries.subList(0, 1)), 0);
        assertTrue(driver.waitFor(d -> findText(board, entries.get(0).getArmyName()) != null, 10000));
        // The old second place's name must be gone from the whole board, not just hidden.
        assertNull(findText(board, entries.get(1).getArmyName()));
    }

    /** The board switched from an army ranking to a room ranking lays its rows out as room rows. */
    @Test
    public void aBoardSwitchedToRoomsShowsRoomRows() throws Exception {
        // Four armies so that the adapter's count is above 1 and army rows exist.
        for (String name : new String[]{"army子", "army丑", "army寅", "army卯"}) {
            boardOnlyArmy(name);
        }
        openArmyHome(driver, "army_switch_viewer");
        assertTrue(driver.waitFor(d -> shownBoard(d) != null && rankAdapter(shownBoard(d)).getCount() > 1
                && shownBoard(d).findViewById(R.id.rl_item_army) != null, 10000));
        android.widget.ListView board = shownBoard(driver);
        com.alsania.adapter.ArmyRankAdapter adapter = rankAdapter(board);
        // The same entries are passed in with 2 as the second argument, which switches the board
        // to room rows.
        adapter.updateData(entries(adapter), 2);
        assertTrue(driver.waitFor(d -> board.findViewById(R.id.rl_item_army_girl) != null, 10000));
        // No army row may stay among the rows laid out after the switch.
        assertNull(board.findViewById(R.id.rl_item_army));
    }

    /** Signs in and enters the anchor's room, as the home screen's room cards open it. */
    private void enterRoom(String viewer, Store.User anchor) throws Exception {
        stubchat.ChatServer.start();
        ScreenDriver.storeAccount(server.store(), viewer, "secret1", "secret1");
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("home not reached", reached(driver, HomeActivity.class));
        com.alsania.image.ActivityLauncher.openRoomStream(driver.top(), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof com.alsania.ui.show.PullStreamActivity
                && ((com.alsania.ui.show.PullStreamActivity) d.top()).anchor != null, 20000));
    }

    /** Taps the room's army label until its panel shows (the label's first load may be pending). */
    private boolean openArmyPanel() throws Exception {
        // True at once if a dialog already shows; otherwise the label is tapped and a dialog must
        // show, which the short-circuit keeps from tapping while the panel is up.
        return driver.runUntil(d -> ScreenDriver.dialog() != null
                || d.tap(R.id.ll_show_room_army_bg) && ScreenDriver.dialog() != null, 10000);
    }

    @Test
    public void theRoomsLabelNamesLastWeeksFirstArmyAndOpensTheArmiesThatGave() throws Exception {
        Store.User anchor = user("army_week_anchor");
        Store.User first = user("army_week_first");
        Store.User second = user("army_week_second");
        armies().found("army猎鹰", "", first.uid);
        armies().found("army海豚", "", second.uid);
        // gifts the captains gave in the room a week ago
        long lastWeek = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
        armies().contribute(second.uid, anchor.uid, 200, lastWeek);
        // 300 against 200 makes 猎鹰 last week's first army, whose name the label then shows.
        armies().contribute(first.uid, anchor.uid, 300, lastWeek);
        enterRoom("army_week_viewer", anchor);
        TextView label = driver.top().findViewById(R.id.tv_show_room_army_name);
        assertTrue(label.getText().toString(), driver.waitFor(d -> "army猎鹰".equals(label.getText().toString()), 20000));
        assertTrue("no panel", openArmyPanel());
        View panel = ScreenDriver.dialog().getWindow().getDecorView();
        // The panel lists every army that gave last week, each with its amount.
        for (String shown : new String[]{"army猎鹰", "300", "army海豚", "200"}) {
            assertNotNull(shown + " not in " + driver.texts(), findText(panel, shown));
        }
    }

    @Test
    public void aRoomNoArmyGaveInLastWeekHasNoArmyOfTheWeek() throws Exception {
        Store.User anchor = user("army_week_none_anchor");
        Store.User captain = user("army_week_none_captain");
        armies().found("army白鲸", "", captain.uid);
        // a gift given this week: last week no army gave in the room
        armies().contribute(captain.uid, anchor.uid, 300, System.currentTimeMillis() / 1000);
        enterRoom("army_week_none_viewer", anchor);
        assertTrue("no panel", openArmyPanel());
        assertTrue(driver.texts().toString(), shows(driver, "上周暂无军团上榜"));
        assertFalse(driver.texts().contains("army白鲸"));
        // The label shows the no-army text instead of a name.
        assertEquals("上周无军团", ((TextView) driver.top().findViewById(R.id.tv_show_room_army_name)).getText().toString());
    }

    @Test
    public void theCaptainChangesTheAnnouncementFromTheArmysPage() throws Exception {
        ArmyPaths.Army army = captainOf("army_writer", "白鹤")[0];
        openFromMenu(R.id.layout_dialog_army_function_mine, TeamPersonActivity.class);
        assertTrue(driver.texts().toString(), shows(driver, "欢迎"));
        assertTrue(driver.tap(R.id.tv_team_announcement));
        assertTrue(reached(driver, ArmyAnnouncementActivity.class));
        type(driver, R.id.editText_army_announcement, "今晚八点集合");
        assertTrue(driver.tap(R.id.button_army_announcement));
        // Polled on the server's army, since the change is sent over the network.
        assertTrue("not changed", driver.runUntil(d -> "今晚八点集合".equals(army.announcement), 10000));
        assertTrue(toasted(driver, "修改成功"));
        // After saving, the announcement screen closes back to the army's page.
        assertTrue(reached(driver, TeamPersonActivity.class));
    }

    @Test
    public void theCaptainRenamesTheArmyAndSetsItsIcon() throws Exception {
        ArmyPaths.Army army = captainOf("army_renamer", "黑豹")[0];
        openManageDialog();
        assertTrue(driver.tap(R.id.btn_change_army_info));
        assertTrue(reached(driver, ArmySetInfoActivity.class));
        ArmySetInfoActivity screen = (ArmySetInfoActivity) driver.top();
        type(driver, R.id.editText_army_create_name, "银豹");
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picture(screen)));
        android.widget.ImageView icon = screen.findViewById(R.id.imageView_army_create_icon);
        assertTrue("icon not shown", driver.runUntil(d -> icon.getDrawable() != null, 10000));
        assertTrue(driver.tap(R.id.button_army_create));
        // the stand-in sets the name, then the icon, under its lock
        assertTrue("not renamed", driver.runUntil(d -> {
            synchronized (armies()) {
                return "银豹".equals(army.name) && !army.icon.isEmpty();
            }
        }, 10000));
        // The latest toast is part of the message, to show why the page was not reached.
        assertTrue(driver.top() + " " + ShadowToast.getTextOfLatestToast(), reached(driver, TeamPersonActivity.class));
    }

    @Test
    public void aMemberLeavesFromTheArmysPage() throws Exception {
        Store.User captain = user("army_page_captain");
        ArmyPaths.Army army = armies().found("青龙", "欢迎", captain.uid);
        Store.User member = openArmyHome(driver, "army_leaver", user -> {
            synchronized (armies()) {
                // The user is made a member before launch, so the manage dialog offers to quit
                // instead of to dismiss.
                army.members.put(user.uid, 0);
            }
        });
        openManageDialog();
        assertTrue(driver.tap(R.id.btn_dismiss_quit_army));
        assertTrue(toasted(driver, "已退出军团"));
        // Quitting removes the user from the server's members.
        assertFalse(army.members.containsKey(member.uid));
    }

    @Test
    public void theCaptainDismissesTheArmyAfterConfirming() throws Exception {
        ArmyPaths.Army army = captainOf("army_dismisser", "朱雀")[0];
        openManageDialog();
        // with a finger: the leader's menu shows all its buttons, 解散军团 among them
        assertTrue(driver.touch(ScreenDriver.dialog().findViewById(R.id.btn_dismiss_quit_army)));
        assertTrue(driver.texts().toString(), shows(driver, "确定要解散朱雀吗？"));
        // Confirms in the dialog that asks "确定要解散朱雀吗？" by touching its "解散" button.
        assertTrue(driver.touch(findText(ScreenDriver.dialog().getWindow().getDecorView(), "解散")));
        assertTrue(toasted(driver, "军团已解散"));
        // A dismissed army is gone from the server.
        assertNull(armies().army(army.id));
    }

    @Test
    public void theCaptainMakesAMemberAManager() throws Exception {
        Store.User member = user("army_promoted");
        ArmyPaths.Army army = captainOf("army_promoter", "玄武")[0];
        synchronized (armies()) {
            army.members.put(member.uid, 0);
        }
        openFromMenu(R.id.layout_dialog_army_function_member, TeamManagerActivity.class);
        assertTrue(driver.texts().toString(), shows(driver, "army_promoted"));
        // the member's row comes after the captain's: open its actions, then make it a manager
        android.widget.ListView list = driver.top().findViewById(R.id.lv_team_manager);
        // Row 1 is the member's, after the captain's row 0; clicking the row's id area opens its
        // actions, retried until both rows are laid out.
        assertTrue(driver.runUntil(d -> list.getChildCount() > 1
                && list.getChildAt(1).findViewById(R.id.rl_team_manager_id).performClick(), 10000));
        assertTrue(driver.runUntil(d -> {
            // Looked up again on each pass, because the actions appear only after the row's click.
            View undo = list.getChildAt(1).findViewById(R.id.team_undo_btn1);
            return undo != null && undo.isShown() && undo.performClick();
        }, 10000));
        assertTrue(toasted(driver, "已设为管理"));
        // Being a manager is stored as 1 in the army's members.
        assertEquals(Integer.valueOf(1), army.members.get(member.uid));
    }
}
