package com.alsania.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.ui.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StorePaths;
import stubserver.Store;
import stubserver.VotePaths;

/**
 * An activity's votes, screens only a push opens (an explicit intent with the activity "aid" and
 * the candidate "fuid"): voting for the candidate, the candidate's voters, a message left.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends ScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens a screen as the push does: from the application, in a task of its own. */
    private void push(Class<?> screen, int aid, Store.User candidate) {
        app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("aid", aid).putExtra("fuid", candidate.uid)
                .putExtra("buid", candidate.uid).putExtra("bnickname", candidate.nickname));
    }

    /** Taps the shown button with the text, such as a vote row's. */
    private boolean tapButton(String text) {
        Button button = Views.find(driver.top().getWindow().getDecorView(), Button.class,
                b -> text.contentEquals(b.getText()) && b.isShown() && b.getWidth() > 0);
        if (button == null) {
            return false;
        }
        button.performClick();
        driver.step();
        return true;
    }

    private boolean toastIs(String text) throws Exception {
        return driver.runUntil(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void votesAreCastTheVotersListedAndAMessageLeft() throws Exception {
        Store.User candidate = server.store().addUser("vote_candidate");
        synchronized (server.store()) {
            candidate.nickname = "候选人";
        }
        driver.startSignedIn(server.store(), "vote_fan");
        Store.User fan = server.store().findAccount("vote_fan");
        synchronized (StorePaths.of(server.store())) {
            StorePaths.of(server.store()).wallet(fan.uid).money = 150;
        }

        push(VoteActivity.class, 31, candidate);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.top() instanceof VoteActivity
                && d.texts().contains("每日免费票") && d.texts().contains("我的秀币：150"), 10000));
        // the free vote of the day
        assertTrue(tapButton("免费投"));
        assertTrue(toastIs("投票成功"));
        // 鲜花, 10 votes for 100 coins, once the price is confirmed
        assertTrue(tapButton("100秀币"));
        ((AlertDialog) ScreenDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("我的秀币：50"), 10000));

        push(ActivityVoterActivity.class, 31, candidate);
        // all: each voter with the votes given
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.top() instanceof ActivityVoterActivity
                && d.texts().contains("vote_fan") && d.texts().contains("11票"), 10000));
        // last: the votes, newest first
        assertTrue(driver.tap(R.id.btn_activity_voters_last));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().indexOf("10票") >= 0
                && d.texts().indexOf("10票") < d.texts().indexOf("1票"), 10000));

        push(LeaveMessageActivity.class, 31, candidate);
        assertTrue(driver.runUntil(d -> d.top() instanceof LeaveMessageActivity, 10000));
        ((EditText) driver.top().findViewById(R.id.et_share_photo_content)).setText("加油，投你一票");
        driver.settle(600, 3000);
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(toastIs("回复成功"));
        assertEquals(Collections.singletonList("加油，投你一票"), VotePaths.of(server.store()).messages(31, candidate.uid));
    }
}
