/*
 * Receives the countdown text, the progress value and the phase-end events from
 * CountdownController.
 */
package com.alsania.show.utils.pk.model;

/**
 * 倒计时结果回调
 */
public interface CountdownCallback {

    void onFirstPhaseEnd();

    void onSecondPhaseEnd();

    void setTimeText(String text);

    void setProgress(float progress);

}
