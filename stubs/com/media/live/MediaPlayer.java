/*
 * Stand-in for the live stream player (com.media.live.MediaPlayer), a decoder and renderer that
 * can't be had here. Only the members the app calls. There is no stream server and no decoder:
 * play() keeps the room and address and, when an address is given, reports the first frame of the
 * stream "<roomId>" through the callback on the main thread, as the player does; without an address
 * it reports a failed start. Nothing is drawn on the TextureView.
 */
package com.media.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

public class MediaPlayer {

    /** Player events, delivered on the main thread. */
    public interface PlayerCallback {
        /** 0: stopped normally; any other value: the stream failed with that code. */
        void onStateChanged(int status);

        void onMessage(String message);

        /** The first frame of the stream (its id contains the room id) is shown. */
        void onPlayStart(String streamId);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TextureView textureView;
    private PlayerCallback callback;
    private int roomId;
    private boolean playing;

    /** One player for the signed-in user userId. */
    public static MediaPlayer create(String userId) {
        return new MediaPlayer();
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void play(final int roomId, String url, boolean audioOnly, TextureView view, PlayerCallback callback) {
        this.roomId = roomId;
        if (view != null) {
            this.textureView = view;
        }
        if (callback != null) {
            this.callback = callback;
        }
        final PlayerCallback target = this.callback;
        if (TextUtils.isEmpty(url)) {
            playing = false;
            if (target != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onStateChanged(1);
                    }
                });
            }
            return;
        }
        playing = true;
        if (target != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (playing && MediaPlayer.this.roomId == roomId) {
                        target.onPlayStart(String.valueOf(roomId));
                    }
                }
            });
        }
    }

    public void stop() {
        stop(false);
    }

    /** clearView: also let go of the TextureView. */
    public void stop(boolean clearView) {
        playing = false;
        if (clearView) {
            textureView = null;
        }
    }

    public void reset() {
        playing = false;
    }

    public void release(boolean clearView) {
        stop(clearView);
        callback = null;
    }
}
