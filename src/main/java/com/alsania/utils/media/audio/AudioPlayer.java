/*
 * Keeps one shared MediaPlayer for speech audio, which each prepare builds anew from a URL after
 * releasing the previous one. Preparation runs asynchronously. The prepared callback sets the
 * prepared flag and fires onPlaybackStarted, but sound only begins when start is called
 * afterwards. The prepared flag gates start, pause, isPlaying and getCurrentPosition, and errors
 * and release clear it. Natural completion, a player error and stop each report onPlaybackReset to
 * the single listener held.
 */
package com.alsania.utils.media.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays the voice of a voice photo (one at a time): prepare loads the URL and reports
 * onPlaybackStarted when it can start; the end of the sound or stop reports onPlaybackReset.
 */
public class AudioPlayer {

    public interface PlayerListener {
        void onPlaybackStarted();

        void onPlaybackReset();

        void onPlayError(Exception e);
    }

    private static AudioPlayer instance;
    private MediaPlayer mediaPlayer;
    /**
     * Only one listener is kept. Setting a new one also redirects the callbacks of a player that
     * is already being prepared.
     */
    private PlayerListener playerListener;
    private boolean prepared;

    private AudioPlayer() {
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void prepare(String url, Context context) {
        // Releasing first keeps at most one MediaPlayer alive. An earlier prepare that is still
        // pending is dropped without any reset callback.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playerListener != null) {
                    playerListener.onPlaybackStarted();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playerListener != null) {
                    playerListener.onPlaybackReset();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing the flag here makes later start, pause and position calls no-ops until
                // the next prepare succeeds.
                prepared = false;
                if (playerListener != null) {
                    playerListener.onPlayError(new Exception("MediaPlayer error " + what + "/" + extra));
                    playerListener.onPlaybackReset();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener. That is why onPlaybackReset is sent from here.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (playerListener != null) {
                playerListener.onPlayError(e);
            }
        }
    }

    public void start() {
        // Calls made before onPrepared are ignored, not queued.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        // Stop with no player sends nothing, so two stops in a row report a single reset.
        if (mediaPlayer != null) {
            release();
            if (playerListener != null) {
                playerListener.onPlaybackReset();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Milliseconds into the sound, or 0 while nothing is prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
