/*
 * One shared MediaPlayer wrapper. play() discards any previous player, builds a new one and
 * prepares it asynchronously. The player's prepared, completion and error callbacks come back to
 * this object, which forwards them to the single PlayerListener. play() never starts sound:
 * resume() is what calls start(), so callers start playback once onPrepared2 arrives. stop()
 * releases the player, while completion only resets it.
 */
package com.alsania.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alsania.utils.DebugLog;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private static AudioPlayer instance = null;
	private boolean paused;
	private MediaPlayer player;
	private PlayerListener listener;

	/**
	 * Synchronized so two threads making the first call cannot create two instances.
	 */
	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private AudioPlayer() {
	}

	public void setListener(PlayerListener l) {
		listener = l;
	}

	/**
	 * The catch path calls the listener without a null check, so setListener must come before
	 * play.
	 */
	public void play(String path, Context ctx) {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		player = new MediaPlayer();
		Uri uri = Uri.parse(path);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		try {
			player.setDataSource(ctx, uri);
			player.prepareAsync();
		} catch (Exception e) {
			DebugLog.logInfo("myplay", "error catche");
			listener.onError2(e);
		}
	}

	public int getCurrentPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void resume() {
		if (player != null && !player.isPlaying()) {
			player.start();
			paused = false;
		}
	}

	public void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
			paused = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		paused = false;
		if (player != null) {
			player.reset();
		}
		if (listener != null) {
			listener.onCompletion2();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		paused = false;
		DebugLog.logInfo("myplay", "error");
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		paused = false;
		if (listener != null) {
			listener.onPrepared2();
		}
	}

	public interface PlayerListener {
		void onCompletion2();

		void onPrepared2();

		void onError2(Exception e);

	}
}
