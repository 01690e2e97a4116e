/*
 * Shows one RobCenterInfo entry inflated from space_center_content_view: avatar, close image, gift
 * icon, a count title and a seconds countdown. setContent fills the views and builds a
 * CountDownTimer without starting it, and restartCountDown starts it. stopCountDown cancels the
 * timer, discards it and hides the view, so the next setContent builds a timer with the new
 * duration. Each tick and the finish go to the CountDownListener field, which is read at call
 * time, so bind can set the listener after setContent.
 */
package com.alsania.utils.center;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.bumptech.glide.Glide;
import com.alsania.domain.RobCenterInfo;
import com.alsania.ui.binding.SpaceCenterContentBaseBinding;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

public class SpaceCenterContentView extends ConstraintLayout {
    private SpaceCenterContentBaseBinding binding;
    private CountDownTimer countDownTimer;
    private Context context;
    private CountDownListener countDownListener;

    public SpaceCenterContentView(Context context) {
        super(context);
        initView(context);
    }

    public SpaceCenterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpaceCenterContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        this.context = context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.space_center_content_view, this, true);
    }

    /**
     * Does nothing until setContent has built a timer. Cancelling before start makes every call
     * begin again from the full duration instead of continuing.
     */
    public void restartCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    public void bind(RobCenterInfo robCenterInfo, CountDownListener countDownListener) {
        this.setContent(robCenterInfo);
        this.setCountDownListener(countDownListener);
    }

    /**
     * Nulling the timer lets the next setContent build one from the new countdown seconds, because
     * setContent keeps any existing timer.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        this.setVisibility(GONE);
    }

    public void setContent(RobCenterInfo robCenterInfo) {
        // A null entry leaves every view and any existing timer unchanged.
        if (robCenterInfo == null) {
            return;
        }
        //显示内容
        this.setVisibility(VISIBLE);
        //头像
        ImageLoader.getInstance(context)
                .displayImage(
                        robCenterInfo.getAvatarUrl(),
                        binding.avatarImage,
                        R.drawable.icon_fate_avatar_default,
                        new ScaledImageListener(binding.avatarImage)
                );
        binding.timerText.setText("送");
        ImageLoader.getInstance(context)
                .displayImage(
                        robCenterInfo.getCloseImageUrl(),
                        binding.closeImage,
                        R.drawable.icon_fate_avatar_default,
                        new ScaledImageListener(binding.closeImage)
                );

        Glide.with(context)
                .load(robCenterInfo.getIconUrl())
                .into(binding.iconImage);
        // For a count of 3 the title reads x3抢C位.
        binding.titleText.setText("x" + robCenterInfo.getCount() + "抢C位");

        //时间
        if (countDownTimer == null) {
            // Built only when no timer exists, so a second setContent without stopCountDown keeps
            // the old duration. For 10 seconds the timer runs 10000 ms and ticks every 1000 ms.
            countDownTimer = new CountDownTimer(robCenterInfo.getCountdownSeconds() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 9500 ms left shows 9s.
                    long c = millisUntilFinished / 1000;
                    binding.countText.setText(c + "s");
                    // The anonymous timer reads the listener field at every tick, not when the
                    // timer is built.
                    countDownListener.onTick4(millisUntilFinished);
                }

                public void onFinish() {
                    countDownListener.onFinish4();
                }
            };
        }
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface CountDownListener {
        void onFinish4();

        void onTick4(long millisUntilFinished);
    }
}
