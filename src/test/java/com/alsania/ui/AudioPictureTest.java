package com.alsania.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AudioPicture, the voice-photo screen (in the manifest; nothing in the tree starts it): it shows
 * its views, and its one working button, back, closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPictureTest {
    private Activity screen;

    @After
    public void close() {
        if (screen != null && !screen.isDestroyed()) {
            screen.finish();
        }
    }

    @Test
    public void backClosesTheScreen() {
        screen = Robolectric.buildActivity(AudioPicture.class).setup().get();
        assertTrue(screen.findViewById(R.id.iv_audio_picture_bitmap).isShown());
        screen.findViewById(R.id.btn_nav_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
