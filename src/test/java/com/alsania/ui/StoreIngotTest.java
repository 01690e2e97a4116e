package com.alsania.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alsania.utils.pay.RechargeLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StorePaths;

/**
 * The gold-ingot exchange: with the operator's gold-ingot switch ("4") on,
 * the recharge hub's exchange button opens NewConvertActivity, whose second tab turns gold
 * ingots into coins through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreIngotTest extends StoreScreenTest {

    @After
    public void closeScreens() {
        driver.close();
        server.store().setSetting("other.switches", "");
    }

    @Test
    public void goldIngotsAreExchangedForCoins() throws Exception {
        // the operator turns the gold-ingot switch on; the start reads it into the prefs
        server.store().setSetting("other.switches", "4");
        StorePaths.Wallet wallet = wallet(signIn("store_ingot"));
        wallet.money = 5;
        wallet.goldingot = 60;
        RechargeLauncher.openRecharge(driver.top());
        assertTrue(reached(ProductsActivity.class));
        assertTrue(driver.texts().toString(), shows("我的秀币：5"));
        assertTrue(driver.tap(R.id.btn_nav_right));
        assertTrue(reached(NewConvertActivity.class));

        // the gold-ingot tab opens its picker: 50 ingots for 5000 coins
        View ingotTab = driver.top().findViewById(R.id.cs_activity_list_top_segment).findViewWithTag(1);
        ingotTab.performClick();
        assertTrue(prompted(dialog -> {
            if (dialog.getListView() == null
                    || !"50元宝可兑换5000秀币".equals(String.valueOf(dialog.getListView().getAdapter().getItem(1)))) {
                return false;
            }
            shadowOf(dialog).clickOnItem(1);
            return true;
        }, 10000));
        assertTrue(driver.tap(R.id.bt_action));
        assertTrue(toasted("兑换成功，获得5000秀币"));
        assertTrue(driver.texts().toString(), shows("我的元宝 10"));
        assertTrue(driver.texts().toString(), shows("我的秀币： 5005"));
    }
}
