package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.ui.activity.card.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StorePaths;

/** The crown list (GloryActivity) and the own card's links, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardGloryTest extends PacedScreenTest {

    @Test
    public void crownWonInAnAuctionIsListed() throws Exception {
        Store.User anchor = server.store().addUser("cardglory_anchor");
        server.store().setNickname(anchor, "皇冠主播");
        HomeActivity home = driver.startSignedIn(server.store(), "cardglory_bidder");
        Store.User me = server.store().findAccount("cardglory_bidder");
        server.store().setNickname(me, "出价的人");
        StorePaths store = StorePaths.of(server.store());
        synchronized (store) {
            store.wallet(me.uid).money = 1000;
        }
        // a bid on the crown (gift 9) in the anchor's room: the opening price 100 raised by 50
        assertEquals(0, ServerApi.getInstance().auctionGift(anchor.uid, 9, 100, 50, home).get(ApiPaths.statusCodeKey));

        // the list item of the stars' avenue (AvenueOfStarsFragment) opens it so
        home.startActivity(new Intent(home, GloryActivity.class).putExtra("title", "光辉皇冠").putExtra("type", 10)
                .putExtra("subtype", 2).putExtra("template", 0));
        assertTrue("crown not listed", driver.runUntil(d -> d.top() instanceof GloryActivity
                && d.texts().contains("皇冠主播") && d.texts().contains("出价的人"), 10000));
    }

    @Test
    public void ownCardLinksShowWithoutAResourceConfigAndOpenTheirScreens() throws Exception {
        driver.startSignedIn(server.store(), "cardglory_links");
        Store.User me = server.store().findAccount("cardglory_links");
        assertTrue("own card not loaded", showOwnCard("ID:  " + me.uid, 10000));
        // the resource config names no personal items: every link is on (ResourceConstants.isFlagEnabled)
        assertTrue("vehicle link hidden", driver.tap(R.id.rl_car));
        assertTrue("vehicles not opened", driver.runUntil(d -> d.top() instanceof MotoringMoreActivity, 5000));
        driver.top().finish();
        driver.step();
        assertTrue("album link hidden", driver.tap(R.id.rl_photo));
        assertTrue("album not opened", driver.runUntil(d -> d.top() instanceof AlbumActivity, 5000));
    }
}
