package com.alsania.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alsania.domain.UserInfo;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.Store;

/**
 * The second home: when the server's "seasoning" configuration gives the app's version the view
 * status 2, the start opens HomeVestActivity with its four tabs instead of the home screen; its
 * "me" tab shows the profile and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVestTest extends PacedScreenTest {

    /**
     * The server's "seasoning" configuration gives the app's version the second home (the version
     * the app asks about: "android_" and its version name).
     */
    static void secondHomeForThisVersion() {
        server.store().setSetting("vest.version", Utils.getVersionPrefix() + "_"
                + Utils.getPackageInfo(RuntimeEnvironment.getApplication()).versionName);
    }

    /** The program starts with the stored account and opens the second home. */
    static void startInSecondHome(ScreenDriver driver) throws InterruptedException {
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue("second home not reached: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof HomeVestActivity, 20000));
    }

    @Test
    public void vestVersionOpensTheSecondHomeWithItsRooms() throws Exception {
        // a live room: the anchor said so from the anchor's own phone (pushStatus)
        Store.User anchor = server.store().addUser("vest_anchor");
        server.store().setNickname(anchor, "秀场主播");
        callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=true&liveType=1");
        secondHomeForThisVersion();
        ScreenDriver.storeAccount(server.store(), "vest_home", "secret1", "secret1");
        startInSecondHome(driver);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().containsAll(Arrays.asList("秀场", "关注", "充值", "我的")), 10000));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("秀场主播"), 15000));
    }

    /** Two rooms are live in the hall; one show ends and the user pulls the hall down: a place for each live room only. */
    @Test
    public void vestHallDropsARoomWhoseShowEndedOnPullDown() throws Exception {
        // this class's other shows end: only this case's two rooms are live
        for (String account : new String[]{"vest_anchor", "vest_followed", "vest_unfollowed", "vest_recharge_anchor"}) {
            Store.User host = server.store().findAccount(account);
            if (host != null) {
                callAs(host, "v2/yrooms/" + host.uid + "/pushStatus?pushStatus=false&liveType=1");
            }
        }
        liveAnchor("vest_hall_stays");
        Store.User gone = liveAnchor("vest_hall_gone");
        secondHomeForThisVersion();
        ScreenDriver.storeAccount(server.store(), "vest_hall", "secret1", "secret1");
        startInSecondHome(driver);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains(gone.nickname), 15000));
        callAs(gone, "v2/yrooms/" + gone.uid + "/pushStatus?pushStatus=false&liveType=1");
        View hall = driver.top().findViewById(R.id.lv_store_content);
        // the finger pulls until the hall reloads: the three themes' rooms, each the one still
        // live, and no place beside the last
        assertTrue(driver.texts().toString(), driver.waitFor(d -> {
            if (d.texts().contains(gone.nickname)) {
                d.pullDown(hall);
            }
            return !d.texts().contains(gone.nickname)
                    && Views.findAll(hall, View.class, cell -> cell.isShown() && cell.getId() == R.id.rl_anchor).size() == 3;
        }, 10000));
    }

    @Test
    public void vestMeTabShowsTheProfileAndSignsOut() throws Exception {
        secondHomeForThisVersion();
        Store.User me = ScreenDriver.storeAccount(server.store(), "vest_me", "secret1", "secret1");
        server.store().setNickname(me, "马甲用户");
        startInSecondHome(driver);
        assertTrue(tap(R.id.home_bottom_tab4));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("马甲用户"), 10000));
        assertTrue(tap(R.id.tv_logout));
        ((AlertDialog) ScreenDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("login list not reached: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof LoginListActivity, 20000));
    }

    @Test
    public void vestFollowTabListsTheRoomsOfThoseFollowed() throws Exception {
        secondHomeForThisVersion();
        Store.User followed = server.store().addUser("vest_followed");
        server.store().setNickname(followed, "关注的主播");
        Store.User other = server.store().addUser("vest_unfollowed");
        server.store().setNickname(other, "没关注的主播");
        Store.User me = ScreenDriver.storeAccount(server.store(), "vest_follow", "secret1", "secret1");
        // both anchors are live (the hall lists them), and the user followed one earlier, from another phone
        for (Store.User anchor : new Store.User[]{followed, other}) {
            callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=true&liveType=1");
        }
        callAs(me, "serv_updatefriendship.php?fuid=" + followed.uid + "&type=1");
        startInSecondHome(driver);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("没关注的主播"), 15000));
        assertTrue(tap(R.id.home_bottom_tab2));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("关注的主播"), 10000));
        assertTrue(driver.texts().toString(), !driver.texts().contains("没关注的主播"));
    }

    @Test
    public void vestRechargeTabShowsTheBalanceAndOpensAlipay() throws Exception {
        secondHomeForThisVersion();
        Store.User me = ScreenDriver.storeAccount(server.store(), "vest_recharge", "secret1", "secret1");
        stubserver.StorePaths.of(server.store()).wallet(me.uid).money = 321;
        Store.User anchor = server.store().addUser("vest_recharge_anchor");
        server.store().setNickname(anchor, "充值页主播");
        callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=true&liveType=1");
        startInSecondHome(driver);
        assertTrue(tap(R.id.home_bottom_tab3));
        String balance = RuntimeEnvironment.getApplication().getString(R.string.my_money) + "  321";
        // the tab asks for the balance 200 ms after it shows
        assertTrue(driver.texts().toString(), driver.waitFor(d -> d.texts().contains(balance), 10000));
        assertTrue(driver.tap(R.id.tv_charge_button));
        assertTrue("alipay not reached: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof AliRechargeActivity, 10000));
    }

    /** Another user's card seen in the second home leaves the own phone binding as it was. */
    @Test
    public void vestOtherUsersCardKeepsTheOwnPhone() throws Exception {
        secondHomeForThisVersion();
        Store.User other = server.store().addUser("mbind_vest_other");
        server.store().setNickname(other, "别人的卡片");
        Store.User me = ScreenDriver.storeAccount(server.store(), "mbind_vest_me", "secret1", "secret1");
        server.store().setMobile(me, "13800000001");
        startInSecondHome(driver);
        assertTrue(tap(R.id.home_bottom_tab4));
        android.app.Activity home = driver.top();
        home.startActivity(new android.content.Intent(home, CardActivity.class).putExtra("id", other.uid));
        assertTrue(driver.runUntil(d -> d.top() instanceof CardActivity && d.texts().contains("别人的卡片"), 10000));
        driver.top().finish();
        assertTrue(tap(R.id.rl_bind_phone));
        assertTrue(driver.runUntil(d -> d.top() instanceof BindPhoneActivity, 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains(text(R.string.remove_bind_phone)));
    }

    /** A volume key pressed in the second home goes on to the phone's handling; only back asks to leave. */
    @Test
    public void vestHomeLeavesTheVolumeKeysToThePhone() throws Exception {
        secondHomeForThisVersion();
        ScreenDriver.storeAccount(server.store(), "vest_keys", "secret1", "secret1");
        startInSecondHome(driver);
        android.app.Activity home = driver.top();
        assertFalse("the second home kept the volume key", home.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** In teen mode a new intent for the "me" tab falls back to the first tab. */
    @Test
    public void vestNewIntentForTheMeTabInTeenModeFallsBackToTheFirstTab() throws Exception {
        secondHomeForThisVersion();
        ScreenDriver.storeAccount(server.store(), "vest_teen", "secret1", "secret1");
        startInSecondHome(driver);
        android.app.Activity home = driver.top();
        ScreenDriver.later(600);
        // teen mode on, as the teen-mode switch keeps it once the server agrees
        UserInfo user = PrefsHelper.loadLoginUser(home);
        user.setSupervisionSwitch(1);
        PrefsHelper.saveLoginInfo(home, user);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(home, HomeVestActivity.class).putExtra("to", 3));
        driver.step();
        assertTrue("the first tab is not selected", home.findViewById(R.id.home_bottom_tab1).isSelected());
        assertFalse("the me tab stays selected in teen mode", home.findViewById(R.id.home_bottom_tab4).isSelected());
    }
}
