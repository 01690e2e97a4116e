package com.alsania.ui;

import android.app.AlertDialog;

import java.util.function.Predicate;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StorePaths;

/**
 * What the store and recharge tests share: an account signed in against the server
 * stand-in, its wallet there, and waits for a screen, a text, a toast and a prompt.
 */
public abstract class StoreScreenTest extends ScreenTest {

    /** An account the stand-in knows, signed in as the start does it: it ends on the home screen. */
    protected Store.User signIn(String account) throws Exception {
        driver.startSignedIn(server.store(), account);
        return server.store().findAccount(account);
    }

    protected StorePaths.Wallet wallet(Store.User user) {
        return StorePaths.of(server.store()).wallet(user.uid);
    }

    protected boolean reached(Class<?> screen) throws Exception {
        return driver.waitFor(d -> d.top() != null && d.top().getClass() == screen, 20000);
    }

    protected boolean shows(String text) throws Exception {
        return driver.waitFor(d -> d.texts().contains(text), 10000);
    }

    protected boolean toasted(String text) throws Exception {
        return driver.waitFor(d -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits until the latest prompt shows and is the one {@code what} describes. */
    protected boolean prompted(Predicate<AlertDialog> what, long timeoutMillis) throws Exception {
        return driver.waitFor(d -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && what.test(dialog);
        }, timeoutMillis);
    }
}
