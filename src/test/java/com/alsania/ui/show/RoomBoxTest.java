package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;
import stubserver.RoomBoxPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The treasure box (the chest icon: TreasureBoxHelper, TreasureBoxDialog) and its tools: a guard
 * bought for the anchor (WardVehicleDialog, tasks 20007 and 10085), song and dance requests (tasks
 * 30001/30000/30002, 30008/30007/30009), subscribing (task 20004 action 34), going anonymous
 * (action 55), sharing (ShareHelper), the crown auction (AuctionGiftHelper), the army's call to
 * the room (ArmyMassSender), the report page, the fans' board, the tasks, the rankings, the army's
 * page, the room list, the rooms managed, the switches (fly-screens, poster, effects), and which
 * tools a room and a user see (filterBoxItems); and the game box (the game icon: ChestBoxDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomBoxTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        stubchat.ChatServer.start();
    }

    static Store.User anchor(ApiServer server, String account) {
        Store.User anchor = server.store().addUser(account);
        anchor.nickname = account;
        return anchor;
    }

    /** Signs in with the given coins and enters the anchor's room. */
    static PullStreamActivity enterRoom(ScreenDriver driver, ApiServer server, String viewer, Store.User anchor, int coins)
            throws Exception {
        Store.User user = ScreenDriver.storeAccount(server.store(), viewer, "secret1", "secret1");
        StorePaths.of(server.store()).wallet(user.uid).money = coins;
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("home not reached", driver.runUntil(d -> d.top() instanceof com.alsania.ui.HomeActivity, 20000));
        ActivityLauncher.openRoomStream(driver.top(), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).anchor != null, 20000));
        return (PullStreamActivity) driver.top();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing the text in the latest dialog still showing, or null. */
    static View dialogText(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing()) {
                View found = findText(dialog.getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the screen's guard against quick repeated taps (Utils.isFastClick, 500 ms) pass. */
    static void letTapsSettle(ScreenDriver driver) throws InterruptedException {
        long start = System.currentTimeMillis();
        driver.waitFor(d -> System.currentTimeMillis() - start > 600, 2000);
    }

    /**
     * Taps the text in a showing dialog (the nearest parent that takes taps) until {@code done}
     * holds: the screen drops taps that come too soon after the previous one (Utils.isFastClick).
     */
    static boolean tapTextUntil(ScreenDriver driver, String text, ScreenDriver.Condition done) throws InterruptedException {
        return driver.waitFor(d -> {
            if (done.holds(d)) {
                return true;
            }
            View item = dialogText(text);
            while (item != null && !item.hasOnClickListeners()) {
                item = item.getParent() instanceof View ? (View) item.getParent() : null;
            }
            if (item != null) {
                item.performClick();
                d.step();
            }
            return false;
        }, 10000);
    }

    /** Taps a view of the screen or its dialog until {@code done} holds (see tapTextUntil). */
    static boolean tapUntil(ScreenDriver driver, int viewId, ScreenDriver.Condition done) throws InterruptedException {
        return driver.waitFor(d -> done.holds(d) || d.tap(viewId) && false, 10000);
    }

    /** Opens the treasure box with the chest icon: returns its pages. */
    static ViewPager openBox(ScreenDriver driver) throws InterruptedException {
        assertTrue("treasure box not shown", tapUntil(driver, R.id.icon_show_chest, d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.vp_show_gift_scroll) != null));
        return ScreenDriver.dialog().findViewById(R.id.vp_show_gift_scroll);
    }

    /** The tools' names on the box's page that shows (the pages aside are drawn off the screen). */
    static List<String> shownTools(ViewPager pages) {
        List<String> names = new ArrayList<>();
        for (TextView name : Views.findAll(pages, TextView.class, v -> v.getId() == R.id.tv_chest_item
                && v.getGlobalVisibleRect(new Rect()))) {
            names.add(name.getText().toString());
        }
        return names;
    }

    /** A user's swipe to the page: false, for a wait to go on. */
    static boolean turnPage(ViewPager pages, int page) {
        pages.setCurrentItem(page, false);
        return false;
    }

    /** Opens the treasure box, turns its pages to the tool and taps it: the box closes. */
    static void openTool(ScreenDriver driver, String tool) throws InterruptedException {
        ViewPager pages = openBox(driver);
        assertTrue("tool " + tool + " not listed", driver.waitFor(d -> shownTools(pages).contains(tool)
                || turnPage(pages, pages.getCurrentItem() + 1), 10000));
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("tool " + tool + " not taken", tapTextUntil(driver, tool, d -> !box.isShowing()));
    }

    /** Confirms the latest alert (its positive button; the alert closes on any tap), then waits for {@code done}. */
    static boolean confirm(ScreenDriver driver, ScreenDriver.Condition done) throws InterruptedException {
        letTapsSettle(driver);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return driver.waitFor(done, 10000);
    }

    /** The tools' names the box shows, page after page as a user turns them. */
    private List<String> boxTools() throws InterruptedException {
        ViewPager pages = openBox(driver);
        List<String> names = new ArrayList<>();
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            int shown = page;
            assertTrue(driver.waitFor(d -> pages.getCurrentItem() == shown ? !shownTools(pages).isEmpty()
                    : turnPage(pages, shown), 5000));
            names.addAll(shownTools(pages));
        }
        return names;
    }

    /** The row of the dialog's list that shows the text, tapped once it shows. */
    private boolean tapRow(String text) throws InterruptedException {
        return driver.waitFor(d -> {
            View row = dialogText(text);
            ListView list = row == null ? null : (ListView) row.getParent();
            return list != null && list.performItemClick(row, list.getPositionForView(row), 0);
        }, 10000);
    }

    /** A new anchor, in whose room the viewer, signed in with the coins, is: returns the anchor. */
    private Store.User inRoom(String anchorAccount, String viewer, int coins) throws Exception {
        Store.User anchor = anchor(server, anchorAccount);
        enterRoom(driver, server, viewer, anchor, coins);
        return anchor;
    }

    /** Taps a view of the screen or its dialog until the latest toast is the string (see tapUntil). */
    private boolean tapUntilToast(int viewId, int stringId) throws InterruptedException {
        String text = driver.top().getString(stringId);
        return tapUntil(driver, viewId, d -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The anchor offers one song (or dance); a viewer with 1000 coins requests it from the box's list. */
    private void requestOffered(String anchorAccount, String viewer, boolean dance, String title, String artist)
            throws Exception {
        Store.User anchor = anchor(server, anchorAccount);
        RoomBoxPaths.of(server.store()).offer(anchor.uid, dance, title, artist);
        enterRoom(driver, server, viewer, anchor, 1000);
        openTool(driver, dance ? "点舞" : "点歌");
        String what = dance ? "dance" : "song";
        assertTrue(what + " list not shown", driver.waitFor(d -> dialogText(title) != null, 10000));
        assertTrue(what + " not requested", tapUntil(driver, R.id.bt_clicksong,
                d -> RoomBoxPaths.of(server.store()).requested(anchor.uid, dance).contains(title)));
    }

    @Test
    public void guardBoughtForTheAnchorCostsItsPrice() throws Exception {
        Store.User anchor = inRoom("box_anchor1", "box_viewer1", 8000);
        openTool(driver, "守护");
        assertTrue("guard list not shown", tapTextUntil(driver, "月守护", d -> ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(R.id.bt_buy) != null));
        assertTrue("no confirmation", tapUntil(driver, R.id.bt_buy,
                d -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        int viewer = server.store().findAccount("box_viewer1").uid;
        assertTrue("guard not bought", confirm(driver, d -> RoomBoxPaths.of(server.store()).guardOf(anchor.uid, viewer) == 801));
        assertEquals(3000, StorePaths.of(server.store()).wallet(viewer).money);
    }

    @Test
    public void songRequestedFromTheAnchorsListCostsCoins() throws Exception {
        requestOffered("box_anchor2", "box_viewer2", false, "月亮代表我的心", "邓丽君");
        int viewer = server.store().findAccount("box_viewer2").uid;
        assertEquals(1000 - 100, StorePaths.of(server.store()).wallet(viewer).money);
    }

    @Test
    public void subscribingThenShowsSubscribed() throws Exception {
        Store.User anchor = inRoom("box_anchor3", "box_viewer3", 0);
        openTool(driver, "订阅");
        int viewer = server.store().findAccount("box_viewer3").uid;
        assertTrue("not subscribed", driver.runUntil(
                d -> stubserver.RoomPanelPaths.of(server.store()).isSubscribed(viewer, anchor.uid), 10000));
        driver.settle(300, 3000);
        // the box shows the tool's other state
        assertTrue("box not showing 已订阅", tapUntil(driver, R.id.icon_show_chest, d -> dialogText("已订阅") != null));
    }

    @Test
    public void sharingTheRoomWithoutWeChatSaysSo() throws Exception {
        inRoom("box_anchor4", "box_viewer4", 0);
        openTool(driver, "分享");
        assertTrue("share sheet not shown or WeChat not offered", tapUntilToast(R.id.iv_share_wx_friend, R.string.no_install_wx_tip));
    }

    @Test
    public void crownAuctionBidCostsCoins() throws Exception {
        inRoom("box_anchor5", "box_viewer5", 100000);
        openTool(driver, "皇冠");
        int viewer = server.store().findAccount("box_viewer5").uid;
        assertTrue("auction not shown", driver.waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.btn_auction) != null, 10000));
        Dialog first = ScreenDriver.dialog();
        int left = secondsLeft(first);
        long opened = System.currentTimeMillis();
        StorePaths store = StorePaths.of(server.store());
        assertTrue("bid not taken", tapUntil(driver, R.id.btn_auction, d -> {
            synchronized (store) {
                return store.wallet(viewer).money < 100000;
            }
        }));
        int bid;
        synchronized (store) {
            bid = 100000 - store.wallet(viewer).money;
        }
        // a later look: the time left has fallen and the bid stands as the current price
        driver.waitFor(d -> System.currentTimeMillis() - opened > 1500, 5000);
        openTool(driver, "皇冠");
        assertTrue("auction not shown again", driver.waitFor(d -> ScreenDriver.dialog() != null && ScreenDriver.dialog() != first
                && ScreenDriver.dialog().findViewById(R.id.btn_auction) != null, 10000));
        assertTrue("time left not falling", secondsLeft(ScreenDriver.dialog()) < left);
        assertEquals(String.valueOf(bid), price(ScreenDriver.dialog()));
    }

    /** The crown auction's seconds left, as its dialog shows them. */
    private static int secondsLeft(Dialog dialog) {
        TextView time = dialog.findViewById(R.id.tv_auction_time);
        String text = time.getText().toString();
        assertTrue("no remaining time: " + text, time.isShown() && text.matches("皇冠剩余时间：\\d+秒"));
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    /** The price an auction dialog shows, a digit a cell (CustomNumberView). */
    static String price(Dialog dialog) {
        ViewGroup cells = dialog.findViewById(R.id.show_auction_price);
        StringBuilder price = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            price.append(((TextView) cells.getChildAt(i)).getText());
        }
        return price.toString();
    }

    @Test
    public void gameBoxListsTheRoomsGames() throws Exception {
        inRoom("box_anchor6", "box_viewer6", 0);
        assertTrue("game box not shown", tapUntil(driver, R.id.icon_show_game, d -> dialogText("幸运转盘") != null));
    }

    @Test
    public void captainCallsTheArmyToTheRoom() throws Exception {
        inRoom("box_anchor7", "box_viewer7", 0);
        stubserver.ArmyPaths.of(server.store()).found("box_army7", "", server.store().findAccount("box_viewer7").uid);
        openTool(driver, "集结号");
        assertTrue("army not called", tapUntilToast(R.id.btn_send_mass, R.string.army_start_assemble));
    }

    @Test
    public void goingAnonymousFromTheBox() throws Exception {
        Store.User anchor = inRoom("box_anchor8", "box_viewer8", 0);
        openTool(driver, "匿名");
        int viewer = server.store().findAccount("box_viewer8").uid;
        assertTrue("not anonymous", driver.waitFor(d -> stubserver.RoomPanelPaths.of(server.store()).isAnonymous(anchor.uid, viewer), 10000));
    }

    @Test
    public void reportOpensTheReportPage() throws Exception {
        inRoom("box_anchor9", "box_viewer9", 0);
        openTool(driver, "举报");
        assertTrue("report page not opened", driver.runUntil(
                d -> d.top() instanceof com.alsania.ui.HtmlDisplayActivity, 10000));
    }

    @Test
    public void danceRequestedFromTheAnchorsList() throws Exception {
        requestOffered("box_anchor10", "box_viewer10", true, "孔雀舞", "杨丽萍");
    }

    /** The treasure box's pages: the dot of the page shown is lit, the others not, and it follows the page turned to. */
    @Test
    public void boxDotsShowThePage() throws Exception {
        inRoom("box_anchor21", "box_viewer21", 0);
        assertTrue("treasure box not shown", tapUntil(driver, R.id.icon_show_chest, d -> dialogText("守护") != null));
        RadioGroup dots = ScreenDriver.dialog().findViewById(R.id.radioGroup);
        assertTrue(dots.getChildCount() > 1);
        int lit = dotColor(dots, 0);
        assertNotEquals("the page's dot looks as the other", lit, dotColor(dots, 1));
        // the user turns to the second page
        ((ViewPager) ScreenDriver.dialog().findViewById(R.id.vp_show_gift_scroll)).setCurrentItem(1, true);
        driver.step();
        assertEquals(lit, dotColor(dots, 1));
        assertNotEquals(lit, dotColor(dots, 0));
    }

    private static int dotColor(RadioGroup dots, int i) {
        return ((android.graphics.drawable.GradientDrawable) dots.getChildAt(i).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @After
    public void effectsOn() {
        // a fresh process shows gift and entry effects
        com.alsania.show.utils.TreasureBoxDialog.giftEffectsEnabled = true;
        com.alsania.show.utils.TreasureBoxDialog.enterRoomEffectsEnabled = true;
    }

    @Test
    public void boxListsAnAudioRoomsToolsButTheFansBoard() throws Exception {
        Store.User anchor = anchor(server, "box_anchor11");
        stubserver.RoomPanelPaths.of(server.store()).openAudioRoom(anchor.uid, false);
        enterRoom(driver, server, "box_viewer11", anchor, 0);
        // the switches offer to turn off what shows
        assertEquals(List.of("守护", "座驾", "礼物", "订阅", "匿名", "点歌", "点舞", "充值", "分享", "集结号", "皇冠", "举报",
                "排行榜", "房间列表", "任务", "军团", "管理", "关闭海报", "关闭飞屏", "关闭礼物特效", "关闭进场特效"), boxTools());
    }

    @Test
    public void boxListsTheHostNoViewersTools() throws Exception {
        driver.startSignedIn(server.store(), "box_host12");
        Store.User host = server.store().findAccount("box_host12");
        stubchat.ChatServer.register(String.valueOf(host.uid), "secret1");
        ActivityLauncher.openPushStream((com.alsania.ui.HomeActivity) driver.top(), host.uid, "", 0);
        assertTrue("host room not opened", driver.runUntil(d -> d.top() instanceof PushStreamActivity
                && ((PushStreamActivity) d.top()).roomInfo != null, 15000));
        assertEquals(List.of("座驾", "礼物", "充值", "分享", "集结号", "粉丝榜", "排行榜", "任务", "军团", "管理", "关闭飞屏",
                "关闭礼物特效", "关闭进场特效"), boxTools());
    }

    @Test
    public void viewersGiftTopsTheFansBoardAndDoesTheDailyTask() throws Exception {
        Store.User anchor = inRoom("box_anchor13", "box_viewer13", 1000);
        Store.User viewer = server.store().findAccount("box_viewer13");
        synchronized (server.store()) {
            viewer.nickname = "box_fan13";
        }
        // before anyone gave, the board says so
        openTool(driver, "粉丝榜");
        assertTrue("empty fans board not shown", driver.waitFor(d -> listShown("粉丝榜", "暂无粉丝贡献"), 10000));
        ScreenDriver.dialog().onBackPressed();
        assertTrue("gift panel not shown", driver.runUntil(d -> GiftSendTest.giftGrid() != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.runUntil(d -> {
            GiftSendTest.trySendFirstGift(d, lastTry);
            return stubserver.RoomPanelPaths.of(server.store()).sentSince(viewer.uid, 0) > 0;
        }, 15000));
        ScreenDriver.dialog().onBackPressed();
        openTool(driver, "粉丝榜");
        String row = "1  box_fan13  " + stubserver.RoomPanelPaths.of(server.store()).sentSince(viewer.uid, 0);
        assertTrue("fans board not shown", driver.waitFor(d -> dialogText(row) != null && dialogText("粉丝榜") != null, 10000));
        ScreenDriver.dialog().onBackPressed();
        openTool(driver, "任务");
        int coins = StorePaths.of(server.store()).wallet(viewer.uid).money;
        assertTrue("tasks not shown", driver.waitFor(d -> d.top() instanceof com.alsania.ui.TaskAwardActivity
                && d.texts().containsAll(List.of("每日任务", "送出一个礼物", "领取", "高级任务", "去完成")), 10000));
        View claim = Views.find(driver.top().getWindow().getDecorView(), TextView.class, v -> "领取".contentEquals(v.getText()));
        claim.performClick();
        assertTrue("reward not given", driver.waitFor(d -> d.texts().contains("已领取"), 10000));
        synchronized (StorePaths.of(server.store())) {
            assertEquals(coins + 100, StorePaths.of(server.store()).wallet(viewer.uid).money);
        }
    }

    @Test
    public void roomListAndManagedRoomsLeadToRooms() throws Exception {
        Store.User managed = anchor(server, "box_managed14");
        inRoom("box_anchor14", "box_viewer14", 0);
        // no other room is live: the list says so
        openTool(driver, "房间列表");
        assertTrue("empty room list not shown", driver.waitFor(d -> listShown("房间列表", "暂无推荐房间"), 10000));
        ScreenDriver.dialog().onBackPressed();
        Store.User live = liveAnchor("box_live14");
        int viewer = server.store().findAccount("box_viewer14").uid;
        stubserver.RoomPanelPaths.of(server.store()).addManager(managed.uid, viewer);
        stubserver.RoomPanelPaths.of(server.store()).addManager(live.uid, viewer);
        openTool(driver, "管理");
        assertTrue("managed rooms not listed with their state", driver.waitFor(d -> dialogText("我管理的房间(2)") != null
                && rowShows("box_managed14", "休息中") && rowShows(live.nickname, "在线"), 10000));
        assertTrue("managing not given up", tapTextUntil(driver, "删除",
                d -> !stubserver.RoomPanelPaths.of(server.store()).isManager(managed.uid, viewer)));
        assertTrue(driver.waitFor(d -> dialogText("我管理的房间(1)") != null, 10000));
        ScreenDriver.dialog().onBackPressed();
        openTool(driver, "房间列表");
        assertTrue("live room not listed", driver.waitFor(d -> dialogText(live.nickname) != null, 10000));
        assertTrue("live room not listed", tapRow(live.nickname));
        assertTrue("live room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).getRoomId() == live.uid, 20000));
    }

    /** After 管理 → 进入 (the room screen takes the managed room) one tap on the box's 管理 opens one 我管理的房间. */
    @Test
    public void managedRoomEnteredOpensOneManageDialog() throws Exception {
        Store.User live = liveAnchor("box_live22");
        inRoom("box_anchor22", "box_viewer22", 0);
        stubserver.RoomPanelPaths.of(server.store()).addManager(live.uid, server.store().findAccount("box_viewer22").uid);
        openTool(driver, "管理");
        assertTrue("managed room not entered", tapTextUntil(driver, "进入",
                d -> ((PullStreamActivity) d.top()).getRoomId() == live.uid && ((PullStreamActivity) d.top()).anchor != null));
        openTool(driver, "管理");
        assertTrue(driver.waitFor(d -> dialogText("我管理的房间(1)") != null, 10000));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && findText(d.getWindow().getDecorView(), "我管理的房间(1)") != null).count());
    }

    /** 21 rooms managed (pages of 20), one given up: scrolled to the end, the list brings the last one too. */
    @Test
    public void givingUpAManagedRoomSkipsNoneOnTheNextPage() throws Exception {
        inRoom("box_anchor23", "box_viewer23", 0);
        int viewer = server.store().findAccount("box_viewer23").uid;
        for (int i = 0; i < 21; i++) {
            stubserver.RoomPanelPaths.of(server.store()).addManager(anchor(server, "box_managed23_" + i).uid, viewer);
        }
        openTool(driver, "管理");
        assertTrue(driver.waitFor(d -> dialogText("我管理的房间(21)") != null, 10000));
        assertTrue(tapTextUntil(driver, "删除", d -> dialogText("我管理的房间(20)") != null));
        ListView list = ScreenDriver.dialog().findViewById(R.id.lv_room_manage);
        assertTrue("a room skipped", driver.waitFor(d -> {
            // at the end a drag scrolls nothing: a little back first
            ScreenDriver.drag(list, 1);
            ScreenDriver.drag(list, -1);
            return list.getCount() == 20 + 1; // and the footer
        }, 100, 10000));
    }

    /** The box's list dialog shows with its title and the line it says when the list is empty. */
    private static boolean listShown(String title, String empty) {
        View name = dialogText(title);
        View line = dialogText(empty);
        return name != null && name.isShown() && line != null && line.isShown() && line.getHeight() > 0;
    }

    /** Whether the managed room's row (its name, id and live state) shows the text. */
    private static boolean rowShows(String nickname, String text) {
        View name = dialogText(nickname);
        return name != null && findText((View) name.getParent().getParent(), text) != null;
    }

    @Test
    public void rankingsAndArmyOpenTheirPages() throws Exception {
        inRoom("box_anchor15", "box_viewer15", 0);
        openTool(driver, "排行榜");
        assertTrue("rankings not opened", driver.runUntil(d -> d.top() instanceof RoomRankActivity
                && ((ViewPager) d.top().findViewById(R.id.pager)).getAdapter() != null, 10000));
        driver.top().onBackPressed();
        stubserver.ArmyPaths.of(server.store()).found("box_army15", "", server.store().findAccount("box_viewer15").uid);
        openTool(driver, "军团");
        assertTrue("army page not opened", driver.runUntil(d -> d.top() instanceof com.alsania.ui.TeamPersonActivity
                && d.texts().contains("box_army15"), 10000));
    }

    @Test
    public void switchesTurnOffTheFlyScreensPosterAndEffects() throws Exception {
        inRoom("box_anchor16", "box_viewer16", 0);
        PullStreamActivity room = (PullStreamActivity) driver.top();
        for (String tool : new String[]{"关闭飞屏", "关闭海报", "关闭礼物特效", "关闭进场特效"}) {
            openTool(driver, tool);
            letTapsSettle(driver);
            assertTrue(tool + " not confirmed", tapUntil(driver, R.id.btn_custom_notice_dialog_left, d -> ScreenDriver.dialog() == null));
        }
        assertTrue(!room.shouldHandleTouch && room.posterState == 0 && !com.alsania.show.utils.TreasureBoxDialog.giftEffectsEnabled
                && !com.alsania.show.utils.TreasureBoxDialog.enterRoomEffectsEnabled);
        // the box offers to turn them on again
        List<String> tools = boxTools();
        assertTrue(tools.toString(), tools.containsAll(List.of("开启飞屏", "开启海报", "开启礼物特效", "开启进场特效")));
    }
}
