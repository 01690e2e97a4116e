/*
 * Checks under Robolectric that viewing another user's card records a visit, and that the visit
 * shows in the host's visitor list. Both users get nicknames, the visitor signs in and opens the
 * host's card, then the visitor list is opened for the host's uid.
 */
package com.alsania.ui.notificationbox;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * Visitors: viewing a user's card leaves a visit, and that user's visitor list
 * (VisitorNotificationActivity, as the card's visitor counter opens it) shows the visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialVisitorsTest extends ScreenTest {

    @Test
    public void cardViewShowsInTheVisitorList() throws Exception {
        Store.User host = server.store().addUser("social_visited");
        server.store().setNickname(host, "被访问的人");
        HomeActivity home = driver.startSignedIn(server.store(), "social_visitor");
        // The visitor's nickname is set before the card is opened, so the list can show it.
        server.store().setNickname(server.store().findAccount("social_visitor"), "来访者");
        ActivityLauncher.openUserCard(home, host.uid);
        // The result is not asserted; the wait only lets the card load before the visitor list
        // opens.
        driver.runUntil(d -> d.top() instanceof CardActivity && d.texts().contains("被访问的人"), 10000);
        // the card's visitor counter
        home.startActivity(new Intent(home, VisitorNotificationActivity.class).putExtra("id", host.uid)
                .putExtra("currentType", 1));
        assertTrue("visitors: " + driver.texts(), driver.runUntil(
                d -> d.top() instanceof VisitorNotificationActivity && d.texts().contains("来访者"), 10000));
    }
}
