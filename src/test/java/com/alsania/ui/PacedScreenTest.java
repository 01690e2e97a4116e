package com.alsania.ui;

import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests that go from screen to screen share: waiting for a screen, a tap at a
 * user's pace and the app's strings.
 */
public abstract class PacedScreenTest extends ScreenTest {

    protected boolean reached(Class<?> screen) throws Exception {
        return driver.runUntil(d -> d.top() != null && d.top().getClass() == screen, 20000);
    }

    /** A tap at a user's pace: the screens drop a second click within 500 ms (Utils.isFastClick). */
    protected boolean tap(int id) throws Exception {
        driver.settle(600, 3000);
        return driver.tap(id);
    }

    /**
     * Taps the home screen's "我的" tab until the own card shows the text: a tab tap within 500 ms
     * of the last tap is dropped (Utils.isFastClick).
     */
    protected boolean showOwnCard(String shown, long timeoutMillis) throws Exception {
        return driver.runUntil(d -> {
            if (!d.texts().contains(shown)) {
                d.tap(R.id.home_bottom_tab5);
            }
            return d.texts().contains(shown);
        }, timeoutMillis);
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
