/*
 * Dims a touched view to half opacity on press and restores full opacity 100 ms after release or
 * cancel.
 */
package com.alsania.show.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class PressAlphaTouchListener implements View.OnTouchListener {


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.postDelayed(() -> resetAlpha(view), 100);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false;
    }

    private static void resetAlpha(View view){
        view.setAlpha(1);
    }
}
