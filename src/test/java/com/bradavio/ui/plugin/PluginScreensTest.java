/*
 * Loads each of 24 plugin activities by reflection, one for every pairing of the 8 package names
 * with the 3 class names. Each activity is driven through Robolectric's lifecycle and checked to
 * have exactly one FrameLayout as the single child of its content root. A counter then confirms
 * that every pairing ran.
 */
package com.bradavio.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each plugin screen named in the manifest starts and shows its own layout.
 * The plain Application stands in while ShowSelfApp is still on the compile list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginScreensTest {

    @Test
    public void everyPluginScreenStartsWithItsLayout() throws Exception {
        // Class names are built as com.bradavio.ui.plugin.<pack>.<screen>, so a pairing with no
        // such class fails the test with ClassNotFoundException rather than being skipped.
        String[] packs = {"a0", "ab26", "ac52", "ad78", "b1", "bb27", "bc53", "bd79"};
        String[] screens = {"A0Activity", "B1Activity", "C2Activity"};
        int started = 0;
        for (String pack : packs) {
            for (String screen : screens) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>)
                        Class.forName("com.bradavio.ui.plugin." + pack + "." + screen);
                // setup() runs create, start, postCreate, resume and visible, so setContentView
                // has already placed the layout under android.R.id.content.
                Activity activity = Robolectric.buildActivity(type).setup().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The class name is the assertion message, so a failure names the screen that
                // broke.
                assertEquals(type.getName(), 1, content.getChildCount());
                assertTrue(type.getName(), content.getChildAt(0) instanceof FrameLayout);
                started++;
            }
        }
        // 8 packs times 3 screens gives 24, which catches a loop that stopped early.
        assertEquals(24, started);
    }
}
