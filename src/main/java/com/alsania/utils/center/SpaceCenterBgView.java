/*
 * Wraps a looping Lottie animation and a SpaceCenterContentView in one ConstraintLayout inflated
 * from space_center_bg_view. show makes the layout visible, restarts the animation and binds the
 * entry and listener into the content view. reset restarts the content countdown, which does
 * nothing until show has bound data. hide stops both the animation and the countdown and removes
 * the view from layout.
 */
package com.alsania.utils.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.domain.RobCenterInfo;
import com.alsania.ui.binding.SpaceCenterBaseBinding;
import com.bradavio.ui.R;

public class SpaceCenterBgView extends ConstraintLayout {

    private SpaceCenterBaseBinding binding;
    private Context context;

    public SpaceCenterBgView(Context context) {
        super(context);
        initView(context);
    }

    public SpaceCenterBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpaceCenterBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        this.context = context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.space_center_bg_view, this, true);
    }

    public void reset() {
        binding.spaceCenterContent.restartCountDown();
    }

    public void show(RobCenterInfo robCenterInfo, SpaceCenterContentView.CountDownListener countDownListener) {

        this.setVisibility(VISIBLE);
        // Cancelling before loading the file means a repeated show restarts the loop from the
        // beginning.
        binding.lottieView.cancelAnimation();
        binding.lottieView.setAnimation("lottie/room_space_center_loc.json");
        binding.lottieView.setSpeed(1f);
        binding.lottieView.loop(true);
        binding.lottieView.playAnimation();

        binding.spaceCenterContent.bind(robCenterInfo,countDownListener);
    }

    public void hide() {
        binding.lottieView.cancelAnimation();
        // Stopping the countdown also discards the content view's timer, so the next show builds a
        // fresh one.
        binding.spaceCenterContent.stopCountDown();
        this.setVisibility(GONE);
    }
}
