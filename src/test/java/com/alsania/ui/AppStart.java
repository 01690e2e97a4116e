package com.alsania.ui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (not a test): with the server stand-in running, Robolectric launches
 * the manifest's launcher activity and the program goes on as its code says; the first-run prompts
 * are answered as a user would (agree, OK, allow). Prints the texts of the screen it reaches and
 * saves a screenshot to the file named by -Dstart.png (default target/start.png).
 * Run alone: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart extends ScreenTest {

    @Test
    public void start() throws Exception {
        driver.launch();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            driver.settle(1500, 20000);
            // a first run asks for consent and a permission: answered as the user would
            boolean answered = driver.tap(R.id.tv_dialog_use) || driver.tap(R.id.tv_know)
                    || driver.allowPermissionRequest();
            if (!answered) {
                break;
            }
            System.out.println("[start] answered a first-run prompt");
        }
        Activity screen = driver.top();
        String png = System.getProperty("start.png", "target/start.png");
        System.out.println("[start] screen reached: " + (screen == null ? "none" : screen.getClass().getName()));
        for (String text : driver.texts()) {
            System.out.println("[start]   " + text);
        }
        if (screen != null) {
            driver.screenshot(png);
            System.out.println("[start] screenshot: " + new java.io.File(png).getAbsolutePath());
        }
    }
}
