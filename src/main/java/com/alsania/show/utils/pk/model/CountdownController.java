/*
 * Runs a one-second CountDownTimer for a two-phase PK countdown and reports to a
 * CountdownCallback. The caller sets the phase to 1 or 2 and then calls startCountdown. Each tick
 * pushes the mm:ss text, and in phase 1 it sends one progress value once fewer than six seconds
 * remain. On finish the phase moves from 1 to 2 or from 2 to 0 after the matching end callback.
 * warningShown is shared across ticks so the warning fires once per run, and it is cleared on
 * finish.
 */
package com.alsania.show.utils.pk.model;

import android.os.CountDownTimer;

import com.alsania.ui.show.AudioShowActivity;

public class CountdownController {

    private AudioShowActivity activity;
    private CountDownTimer timer;

    /**
     * 0 means no phase, 1 the first phase and 2 the second; onFinish acts only on 1 or 2.
     */
    private int phase = 0;
    private CountdownCallback callback;

    private boolean warningShown;// 是否设置了倒计时警告


    public CountdownController(AudioShowActivity activity, CountdownCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 取消计时
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(int remain) {
        // Any earlier timer is cancelled first so two tickers never report at once. remain is in
        // milliseconds, and a value of 0 or less leaves no timer running.
        cancelTimer();
        if (remain <= 0) {
            return;
        }
        timer = new CountdownTicker(remain, 1000L);
        timer.start();
    }

    public void setWarningShown(boolean warningShown) {
        this.warningShown = warningShown;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    class CountdownTicker extends CountDownTimer {

        CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 格式化倒计时
         */
        private String formatTime(int leftTime) {
            StringBuffer formatTime = new StringBuffer();
            // leftTime is in seconds. For example, 125 gives minute 2 and second 5, so "02:05",
            // and 600 gives "10:00".
            int minute = leftTime / 60;
            if (minute >= 10) {
                formatTime.append(minute + ":");
            } else if (minute < 10 && minute > 0) {
                formatTime.append("0" + minute + ":");
            } else {
                formatTime.append("00:");
            }
            int second = leftTime % 60;
            if (second >= 10) {
                formatTime.append(second);
            } else if (second < 10 && second > 0) {
                formatTime.append("0" + second);
            } else {
                formatTime.append("00");
            }
            return formatTime.toString();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 5999 ms shows as 5 seconds.
            int leftTime = (int) (millisUntilFinished / 1000);
            callback.setTimeText(formatTime(leftTime));
            if (phase == 1 && leftTime < 6 && leftTime > 0 && !warningShown) {// 剩余不足6秒时只触发一次
                warningShown = true;
                // This uses integer division: leftTime 5 gives 5/5 = 1 and progress 0, while 1 to
                // 4 give 0 and progress 1.
                callback.setProgress(1 - leftTime / 5);
            }
        }

        @Override
        public void onFinish() {
            callback.setTimeText("00:00");
            warningShown = false;
            if (phase == 1) {
                callback.onFirstPhaseEnd();
                // The phase advances after the callback, so the callback still sees the phase that
                // just ended.
                phase = 2;
            } else if (phase == 2) {
                callback.onSecondPhaseEnd();
                phase = 0;
            }
        }

    }
}
