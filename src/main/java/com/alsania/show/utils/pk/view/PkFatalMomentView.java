/*
 * Shows an image overlay whose top strip blinks between two colors every 200 ms. showMoment makes
 * the view visible, loads the image and posts the first step. Each blink step sets the color and
 * posts the opposite step, so showTask and hideTask alternate until hideMoment nulls them and
 * clears the handler. After detach the handler is null, so later calls still change visibility but
 * start no blinking.
 */
package com.alsania.show.utils.pk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.ui.binding.ImageOverlayBindingBase;
import com.bradavio.ui.R;

public class PkFatalMomentView extends ConstraintLayout {


    private Handler handler;
    private Runnable showTask;
    private Runnable hideTask;

    private ImageLoader imageLoader;

    private ImageOverlayBindingBase binding;

    public PkFatalMomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        initViews(context);
    }

    private void initViews(Context context) {
        imageLoader = ImageLoader.getInstance(context);
        binding = (ImageOverlayBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_fatal_moment_layout, this, true);
    }


    public void cancelMoment() {
        hideMoment();
    }



    /**
     * 闪烁
     */
    private void blink(boolean high) {
        int color = Color.parseColor(high ? "" : "");
        binding.viewTop.setBackgroundColor(color);
        if (handler != null) {
            // After a high step the low step is queued, and otherwise the high step. With both
            // tasks null nothing is posted and the loop stops.
            if (high && hideTask != null) {
                handler.postDelayed(hideTask, 200);
            } else if (showTask != null) {
                handler.postDelayed(showTask, 200);
            }
        }
    }

    /**
     * 隐藏闪烁
     */
    public void hideMoment() {
        // Nulling the tasks stops a step that is already running from posting the next one, and
        // removeCallbacksAndMessages drops steps already queued.
        showTask = null;
        hideTask = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.setVisibility(View.GONE);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelMoment();
        handler = null;
    }

    public void showMoment(String url) {
        // Any earlier blinking is stopped before a new one starts.
        hideMoment();
        super.setVisibility(View.VISIBLE);
        imageLoader.displayImage(url, binding.imageView);
        showTask = () -> blink(true);
        hideTask = () -> blink(false);
        if (handler != null) {
            handler.postDelayed(showTask, 200);
        }
    }

    public void dismissMoment() {
        hideMoment();
    }
}
