/*
 * Stores the latest PK state, shows the remote TextureView only for state 2, and passes every
 * state on to an optional listener; publish start and stop only flip a flag, and stop also drops
 * the renderer.
 */
package com.media.laifeng.view;

import android.view.TextureView;
import android.view.View;

import com.media.live.VideoRenderer;

/**
 * 开播画面里对方主播的视频：PK 状态 0 未在 PK，1 PK 中 (有对方的流)，2 正在播对方的流。
 * 状态 2 时显示对方画面，其它时候隐藏。
 */
public class PkView {

    public interface PkListener {
        void onPkStateChanged(int state);
    }

    private final TextureView remoteView;
    private VideoRenderer videoRenderer;
    private PkListener pkListener;
    private boolean publishing;
    private int pkState;

    public PkView(TextureView remoteView) {
        this.remoteView = remoteView;
    }

    public void setPkListener(PkListener pkListener) {
        this.pkListener = pkListener;
    }

    public void setVideoRenderer(VideoRenderer videoRenderer) {
        this.videoRenderer = videoRenderer;
    }

    public void onPublishStarted() {
        publishing = true;
    }

    public void onPublishStopped() {
        publishing = false;
        videoRenderer = null;
    }

    /**
     * Visibility is posted to the view's queue so it changes on the UI thread, while the listener
     * is called at once on the caller's thread.
     */
    public void updatePkState(final int state) {
        pkState = state;
        if (remoteView != null) {
            remoteView.post(new Runnable() {
                @Override
                public void run() {
                    remoteView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                }
            });
        }
        if (pkListener != null) {
            pkListener.onPkStateChanged(state);
        }
    }
}
