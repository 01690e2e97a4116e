/*
 * Slides a badge for a gift champion or weekly star into the room for sixty seconds; tapping it
 * passes that user's id to ActivityLauncher.openRoomStream. createView attaches the layout to a
 * LinearLayout container and starts it hidden. showStar binds the star, then slides the panel in,
 * or out and back in if one is already shown, and restarts a single countdown that slides it out
 * when it ends. The visibility field mirrors the panel state and decides what clicks, clear and
 * release do.
 */
package com.alsania.show.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.bradavio.ui.R;

/**
 * 礼物冠军/周星展示面板
 */
public class WeekStarPanel implements GlobalMsgObserver {
    private AudioShowActivity activity;

    private LinearLayout container;

    private TextView typeText;
    private TextView nicknameText;
    private ImageView giftImage;

    /**
     * The last state passed to setPanelVisibility, either VISIBLE or GONE.
     */
    private int visibility;

    private CountDownTimer hideTimer;

    /**
     * The user opened on click; replaced by each bindStar.
     */
    private int userId;


    public WeekStarPanel(AudioShowActivity activity) {
        this.activity = activity;
        register();
    }


    private void slideIn() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.left_in);
        container.startAnimation(slideInAnimation);
        setPanelVisibility(View.VISIBLE);
    }

    /**
     * The container stays in place and only switches to a transparent background, while its three
     * children are shown or hidden.
     */
    private void setPanelVisibility(int visibility) {
        this.visibility = visibility;
        container.setBackgroundResource(this.visibility == View.VISIBLE ?
                R.drawable.room_week_star_bg : R.color.transparent);
        typeText.setVisibility(visibility);
        nicknameText.setVisibility(visibility);
        giftImage.setVisibility(visibility);
    }

    private void bindViews(View view) {
        typeText = (TextView) view.findViewById(R.id.room_week_star_type);
        nicknameText = (TextView) view.findViewById(R.id.room_week_star_nickname);
        giftImage = (ImageView) view.findViewById(R.id.room_week_star_gift);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visibility == View.VISIBLE) {
                    ActivityLauncher.openRoomStream(activity, userId);
                }
            }
        });

        setPanelVisibility(View.GONE);
    }


    /**
     * The panel is hidden only when the slide-out ends. With showAgain it then slides in again,
     * which is how a new star replaces one already on screen.
     */
    private void slideOut(final boolean showAgain) {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.left_out);
        slideOutAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPanelVisibility(View.GONE);
                if (showAgain) {
                    slideIn();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(slideOutAnimation);
    }

    /**
     * type 1 picks the champion badge; any other value picks the hot badge.
     */
    private void bindStar(int type, int userId, String nickname, String giftPhoto) {
        this.userId = userId;
        typeText.setBackgroundResource(type == 1 ?
                R.drawable.room_week_star_champion : R.drawable.room_week_star_hot);
        nicknameText.setText(nickname);
        ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(giftPhoto, giftImage);
    }

    /**
     * Cancelling first keeps one timer at a time, so each new star gets a full 60 seconds from its
     * own arrival.
     */
    private void startHideTimer() {
        cancelHideTimer();
        // 60s后隐藏
        hideTimer = new AutoHideTimer(60 * 1000, 1000);
        hideTimer.start();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Only onFinish acts; the one-second ticks do nothing.
     */
    class AutoHideTimer extends CountDownTimer {
        public AutoHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            slideOut(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public View createView(ViewGroup container) {
        View weekStarView = View.inflate(activity, R.layout.room_week_star_layout, container);
        // The container argument must be a LinearLayout; it is the view that is animated and
        // clicked.
        this.container = (LinearLayout) container;
        bindViews(weekStarView);
        return weekStarView;
    }

    public void showStar(int type, int userId, String nickname, String giftPhoto) {
        if (visibility == View.VISIBLE) {
            slideOut(true);
        } else {
            slideIn();
        }
        // The timer restarts and the data is bound at once, while the slide animations are still
        // running.
        startHideTimer();
        bindStar(type, userId, nickname, giftPhoto);
    }

    @Override
    public void clear() {
        // Hides the panel at once without a slide, stops any running animation and drops the
        // timer; nothing happens when it is already hidden.
        if (visibility == View.VISIBLE) {
            setPanelVisibility(View.GONE);
            container.clearAnimation();
            cancelHideTimer();
        }
    }

    @Override
    public void release() {
        // Takes the same steps as clear.
        if (visibility == View.VISIBLE) {
            setPanelVisibility(View.GONE);
            container.clearAnimation();
            cancelHideTimer();
        }
    }
}
