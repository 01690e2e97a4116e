package com.alsania.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the web page tests share: a page of this machine's server stand-in opened in a
 * web page screen, and the page view inside the screen, whose web view client and script bridge
 * the tests ask as a page would (the browser engine is the device's).
 */
public abstract class WebScreenTest extends PacedScreenTest {

    /** Opens the screen from the one on top, or from the app when none is. */
    protected Activity open(Intent intent, Class<?> screen) throws Exception {
        Activity from = driver.top();
        if (from != null) {
            from.startActivity(intent);
        } else {
            RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        assertTrue(screen.getSimpleName() + " not reached", reached(screen));
        return driver.top();
    }

    /** The intent of a web page screen showing the server's page at this path under that title. */
    protected static Intent page(Class<?> screen, String title, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", title);
        intent.putExtra("url", server.url() + path);
        return intent;
    }

    /** The page view inside the screen (the system web view, also inside X5's stand-in). */
    static android.webkit.WebView pageView(View view) {
        return Views.find(view, android.webkit.WebView.class, page -> true);
    }

    static ShadowWebView page(Activity activity) {
        android.webkit.WebView view = pageView(activity.getWindow().getDecorView());
        assertNotNull("no web view", view);
        return shadowOf(view);
    }
}
