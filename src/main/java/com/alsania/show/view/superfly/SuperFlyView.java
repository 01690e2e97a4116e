/*
 * Shows a sliding banner for one animated-emoji message and removes itself when the banner's run
 * is over. The constructor inflates the banner layout into this view. It fills in the avatar, the
 * styled text and a background, then adds the view to the given container. startAnimation slides
 * the view in from the right edge, holds it at a rest position, then slides it out past the left
 * edge. When that sequence ends, the view detaches itself and calls the optional FlyListener.
 * Tapping the banner records a click event and then either shows an "already in this room" dialog
 * or launches the message's scheme.
 */
package com.alsania.show.view.superfly;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.span.AnimatedEmoji;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.span.TextViewUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 超飞view
 */
public class SuperFlyView extends RelativeLayout {
    /**
     * Parent this view attaches itself to in setupView and detaches from in onAnimationEnd.
     */
    private FrameLayout container;

    private int screenWidth;
    /**
     * Used both for the rest position and as the slide-out target, where translationX of -flyWidth
     * moves the view's left edge that far past the screen's left edge.
     */
    private float flyWidth;
    private int margin = DensityUtils.dpToPx(6f); // 超飞右侧点屏幕右侧的小边距
    // 控件的最终位置
    private float restX;
    /**
     * Taken from the configured run seconds times 1000. Half of it is the hold and a quarter goes
     * to each slide.
     */
    private int totalDuration;
    private int stayDuration;   // 超飞停留的时长
    private int slideDuration; // 超飞平移进出的时长
    /**
     * Kept in a field so cancelAnimation can reach the running sequence; it stays null until
     * startAnimation runs.
     */
    private AnimatorSet animatorSet;// 超飞的动画

    private SuperFlyView.FlyListener flyListener;

    /**
     * Called from onAnimationEnd after the view has been removed from its container.
     */
    public interface FlyListener {
        public void onFlyEnd(SuperFlyView superFlyView);
    }

    /**
     * The container must be stored before setupView runs, because setupView ends by adding this
     * view to it.
     */
    public SuperFlyView(final AudioShowActivity activity,
                        FrameLayout container, final AnimatedEmoji FlyInfo) {
        super(activity);
        this.container = container;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Worked example: with a screen 1080 px wide, a banner width of 900 px and an 18 px
        // margin, restX is 1080 - 900 - 18 = 162.
        flyWidth = getResources().getDimension(R.dimen.super_fly_screen_width);

        // 控件的最终位置
        restX = screenWidth - flyWidth - margin;
        // 总时长 = 停留时间+进出时间
        totalDuration = ResourceConstants.getFlyMessageSuperRunSeconds() * 1000;
        // Example: 8 run seconds gives 8000 ms, so the hold is 4000 ms and each slide is 2000 ms,
        // which adds back up to 8000. Totals that are not multiples of 4 lose the integer-division
        // remainder.
        stayDuration = totalDuration / 2;
        slideDuration = totalDuration / 4;

        setupView(FlyInfo, activity);
    }

    private void setupView(final AnimatedEmoji FlyInfo, final AudioShowActivity activity) {

        // Passing this view as the root attaches the inflated layout as its child.
        View view = inflate(activity, R.layout.layout_super_flying, this);
        RelativeLayout relFly = (RelativeLayout) view.findViewById(R.id.rl_super_flying);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_super_fly_text);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_super_fly_avatar);


        // The message's name is used as the scheme to open and its tag supplies the flyType for
        // tracking.
        relFly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRoom(activity, FlyInfo.name, FlyInfo.tag);
            }
        });

        // The avatar is loaded only for a non-empty url; otherwise the image the layout defines
        // stays in place.
        if (!TextUtils.isEmpty(FlyInfo.url)) {
            ImageLoader2.loadImageCachedDefault(getContext(),
                    FlyInfo.url, ivAvatar);
        }
        TextViewUtils.setText(tvContent, FlyInfo.styledText);

        // With no frames, a built-in six-image animation plays at 100 ms per frame. One frame
        // becomes a static bitmap, and two or more become an animation at 100 ms per frame.
        if (FlyInfo.frames == null || FlyInfo.frames.size() == 0) { // 默认背景
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg1), 100);
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg2), 100);
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg3), 100);
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg4), 100);
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg5), 100);
            anim.addFrame(getResources().getDrawable(R.drawable.super_fly_bg6), 100);

            relFly.setBackground(anim);
            anim.start();
        } else {
            if (FlyInfo.frames.size() == 1) {
                Drawable d = new BitmapDrawable(getResources(), FlyInfo.frames.get(0));
                relFly.setBackground(d);
            } else {
                AnimationDrawable anim = new AnimationDrawable();
                for (int i = 0; i < FlyInfo.frames.size(); i++) {
                    Drawable frame = new BitmapDrawable(getResources(), FlyInfo.frames.get(i));
                    anim.addFrame(frame, 100);
                }
                relFly.setBackground(anim);
                anim.start();
            }
        }

        // Attaching happens during construction, so until startAnimation runs the view sits at its
        // untranslated position.
        container.addView(this);
    }

    /**
     * When the tag is a non-empty ArrayList, its first element must be a String, because it is
     * cast directly to become flyType. Any other tag leaves flyType empty.
     */
    private void openRoom(AudioShowActivity activity, String scheme, Object tag) {
        String flyType = "";
        if (tag != null && tag instanceof ArrayList<?>
                && ((ArrayList<?>) tag).size() > 0) {
            flyType = (String) ((ArrayList<?>) tag).get(0);
        }
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("SuperFlyScreen").withPage("RoomHome")
                .withAction("Room").withType(EventType.Click)
                .withParam("flyType", flyType)
                .withParam("roomId", activity.getRoomId())
                .withParam("uid", PrefsHelper.loadLoginUser(activity).getUid())
                .build());

        String[] uri = scheme.split("/");
        String roomId = String.valueOf(activity.getRoomId());
        if (uri.length > 3 && roomId.equals(uri[3])) {
            Utils.showCustomDialog(activity, null,
                    activity.getString(R.string.already_in_the_current_room),
                    null, 0, activity
                            .getString(R.string.positive), activity
                            .getResources().getColor(
                                    R.color.custom_dialog_positive_btn),
                    null, true);
        } else {
            // An exception from buildIntent is only printed, and launchFromIntent still runs with
            // the intent variable as it stands.
            Intent userDetInt = null;
            try {
                userDetInt = SchemeIntentFactory.buildIntent(scheme, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SchemeIntentFactory.launchFromIntent(activity, userDetInt);
        }
    }

    /**
     * The three animators run one after another on translationX. The middle one goes from restX to
     * restX, so it only holds the view in place for stayDuration.
     */
    public void startAnimation() {
        ObjectAnimator slideInAnim = ObjectAnimator.ofFloat(this,
                TRANSLATION_X, screenWidth, restX);
        ObjectAnimator stayAnim = ObjectAnimator.ofFloat(this,
                TRANSLATION_X, restX, restX);
        ObjectAnimator slideOutAnim = ObjectAnimator.ofFloat(this,
                TRANSLATION_X, restX, -flyWidth);

        slideInAnim.setDuration(slideDuration);
        stayAnim.setDuration(stayDuration);
        slideOutAnim.setDuration(slideDuration);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(slideInAnim, stayAnim, slideOutAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens here rather than in the caller, so the listener sees the view
                // already detached.
                container.removeView(SuperFlyView.this); // 自动关闭
                if (flyListener != null) {
                    flyListener.onFlyEnd(SuperFlyView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        // 开始动画
        animatorSet.start();
    }

    /**
     * AnimatorSet.end() jumps to the final value and fires onAnimationEnd, so cancelling also
     * removes the view and notifies the listener. Before startAnimation, or once the set has
     * finished, this does nothing.
     */
    public void cancelAnimation() {

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    public void setFlyListener(FlyListener flyListener) {
        this.flyListener = flyListener;
    }
}
