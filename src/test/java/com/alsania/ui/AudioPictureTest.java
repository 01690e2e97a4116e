package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.alsania.utils.audio.AudioPlayer2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioPicture, the voice-photo screen (in the manifest; nothing in the tree starts it): it shows
 * its views, and its one working button, back, closes it. Also the length of a voice clip
 * (AudioPlayer2).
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

    @Test
    public void voiceClipLengthReadsTheSameEachTime() {
        Context context = RuntimeEnvironment.getApplication();
        Uri clip = Uri.parse("file:///voice/clip.aac");
        // players refuse calls out of state as a device's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, clip), new ShadowMediaPlayer.MediaInfo(2500, 0));
        AudioPlayer2 audio = new AudioPlayer2(context);
        assertEquals(2, audio.getAudioDuration(context, clip));
        assertEquals("second read", 2, audio.getAudioDuration(context, clip));
    }
}
