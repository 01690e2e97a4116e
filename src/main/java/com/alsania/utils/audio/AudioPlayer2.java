/*
 * Records microphone audio with a reused MediaRecorder into a file named by the current time in
 * milliseconds. It plays that recording, or otherwise a given path or URL, through one shared
 * MediaPlayer. Two java.util.Timers drive the callbacks: a per-second progress count and a 100 ms
 * amplitude reading, both running on timer threads. startRecording sets recordFile, which
 * startPlaying then prefers over its url argument. stopRecording cancels both timers, stops the
 * recorder, reports the file path and also stops playback.
 */
package com.alsania.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer2 implements MediaPlayer.OnCompletionListener {

	public interface RecordFinishListener {
		void onFinished(String recordUrl);
	}

	public interface PlayListener {
		void onProgress(int seconds);

		void onError(int stateCode, String msg);
	}

	public interface PlayCompletionListener {
		void onComplete();
	}

	public interface VolumeListener {
		void onAmplitude(float amplitude);
	}

	/**
	 * Codes passed as stateCode to PlayListener.onError when the recorder fails to prepare.
	 */
	public static int ERROR_NONE = 0;
	public static int ERROR_STATE = 1;
	public static int ERROR_IO = 2;
	private float amplitude;
	private boolean completed;
	private Context context;
	private TimerTask amplitudeTask;
	private Timer amplitudeTimer;
	private File cachedFile;
	private File recordFile;
	private MediaPlayer player;
	private MediaRecorder recorder;
	private String recordDir;
	private int sampleRate = 8000;
	private int bitRate = 16000;
	private TimerTask progressTask;
	private Timer progressTimer;
	private boolean useAmr;
	private PlayCompletionListener completionListener;

	public AudioPlayer2(Context context) {
		this.completed = false;
		this.context = context;
		File dirFile = new File(Utils.STORAGE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	/**
	 * Must match the format chosen in startRecording: AMR when requested or below API level 10,
	 * AAC in an MPEG-4 file otherwise.
	 */
	private String getFileExtension() {
		return useAmr || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ? ".amr" : ".aac";
	}

	public int getAudioDuration(Context context, Uri uri) {
		// A player of its own, released after reading, so the shared player and any playback on
		// it are left alone.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, uri);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			// Whole seconds, truncated: 2500 ms gives 2. Any failure returns 0.
			return player.getDuration() / 1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			player.release();
		}
		return 0;
	}

	/**
	 * A null dir makes startRecording use STORAGE_PATH/media, and false selects AAC on API level
	 * 10 and up.
	 */
	public void startRecordingWithDefaults(PlayListener listener, int timeLimit, VolumeListener l) {
		startRecording(listener, null, timeLimit, l, false);
	}

	/**
	 * Source order is the last recording if one was started (FileNotFoundException if its file is
	 * gone), then cachedFile if present, then url, which must then be non-null.
	 */
	public void startPlaying(PlayListener listener, String url) throws IOException {
		String fileName = null;
		if (recordFile != null) {
			fileName = recordFile.getAbsolutePath();
		}

		if (fileName != null) {
			if (new File(fileName).exists()) {
				url = fileName;
			} else {
				throw new FileNotFoundException();
			}
		} else {
			// 使用本地已经有的文件
			if (cachedFile != null && cachedFile.exists() && cachedFile.getAbsolutePath() != null) {
				url = cachedFile.getAbsolutePath();
			} else {
				if (url == null) {
					throw new FileNotFoundException();
				}
			}
		}
		if (player == null) {
			player = new MediaPlayer();
		}

		completed = false;
		player.setOnCompletionListener(this);
		// If the player is already playing, the call changes nothing but the completed flag;
		// prepare() is synchronous and blocks until the source is ready.
		if (!player.isPlaying()) {
			player.reset();
			player.setDataSource(url);
			player.prepare();
			player.start();
			progressTask = new TimerTask() {
				int count = 0;

				@Override
				public void run() {
					listener.onProgress(count++);
				}
			};
			// A timer is created and scheduled only when none exists, and only stopRecording
			// clears it, so a new session's ticks begin only after stopRecording; the first tick
			// comes after 1 s with the value 0.
			if (progressTimer == null) {
				progressTimer = new Timer();
				progressTimer.schedule(progressTask, 1000, 1000);
			}
		}
	}

	public void startRecording(final PlayListener listener, String dir, int timeLimit, final VolumeListener l, boolean canLimitTime) {
		useAmr = canLimitTime;
		recordDir = dir;

		if (recordDir == null) {
			recordDir = Utils.STORAGE_PATH + "/media";
		}

		progressTask = new TimerTask() {
			int count = 0;

			@Override
			public void run() {
				listener.onProgress(count++);
			}
		};

		File dir2 = new File(recordDir);
		if (!dir2.exists()) {
			dir2.mkdirs();
		}

		if (this.recorder == null) {
			recorder = new MediaRecorder();
		}

		// reset() returns a reused recorder to its initial state so source, format and encoder can
		// be set again, in the order MediaRecorder requires.
		recorder.reset();
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

		if (useAmr || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			sampleRate = 8000;
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			sampleRate = 16000;
			bitRate = 16;
		}

		recorder.setAudioSamplingRate(sampleRate);
		recorder.setAudioEncodingBitRate(16);
		recorder.setAudioChannels(1);
		recorder.setMaxDuration(timeLimit);
		recordFile = new File(recordDir, System.currentTimeMillis() + getFileExtension());
		if (recordFile.exists()) {
			recordFile.delete();
		}
		recorder.setOutputFile(recordFile.getAbsolutePath());

		try {
			recorder.prepare();
		} catch (final IllegalStateException e) {
			recorder.reset();
			recorder.release();
			e.printStackTrace();
			recorder = null;
			listener.onError(ERROR_STATE, recordDir);
			return;
		} catch (IOException e) {
			recorder.reset();
			recorder.release();
			e.printStackTrace();
			recorder = null;
			listener.onError(ERROR_IO, recordDir);
			return;
		}
		recorder.start();
		amplitudeTask = new TimerTask() {

			@Override
			public void run() {
				// getMaxAmplitude gives the peak since the last call, up to 32767, so the value
				// sent lies in [0, 6): a peak of 16384 gives 0.5 * 6 = 3.0.
				float ratio = (recorder.getMaxAmplitude() / 32768f);
				amplitude = 6 * ratio;
				l.onAmplitude(amplitude);
			}
		};
		if (amplitudeTimer == null) {
			amplitudeTimer = new Timer();
		}
		amplitudeTimer.schedule(amplitudeTask, 70, 100);
		if (progressTimer == null) {
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 1000, 1000);
		}
	}

	public void setCompletionListener(PlayCompletionListener l) {
		completionListener = l;
	}

	/**
	 * Timers are cancelled first so no further amplitude task is scheduled against the recorder
	 * released below.
	 */
	public void stopRecording(RecordFinishListener l) {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (amplitudeTimer != null) {
			amplitudeTimer.cancel();
			amplitudeTimer = null;
		}
		if (amplitudeTask != null) {
			amplitudeTask.cancel();
			amplitudeTask = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			if (recordFile.getAbsolutePath() != null && l != null) {
				l.onFinished(recordFile.getAbsolutePath());
			}
		}

		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	public void pausePlaying() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void resumePlaying() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	/**
	 * Releases the player but leaves the progress timer running; stopRecording is what cancels it.
	 */
	public void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		completed = true;
		if (completionListener != null) {
			completionListener.onComplete();
		}
	}
}
