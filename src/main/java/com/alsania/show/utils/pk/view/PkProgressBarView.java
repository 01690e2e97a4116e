/*
 * Shows the PK score bar: two score labels, two progress views whose split follows the score
 * ratio, a timer label and a blinking warning on one side. updateProgress writes higher scores
 * into the labels and animates the own view's weight from the value in its tag to the clamped
 * ratio. Calls that arrive while an animation runs are queued and replayed one by one from
 * onAnimationEnd. startPerilousWarning alternates two backgrounds on one side every 200 ms until
 * stopWarning. reset, which also runs on detach, clears the queue, the animation, the weight, the
 * scores and the warning.
 */
package com.alsania.show.utils.pk.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.show.view.PkViewWrapperConstraint;
import com.alsania.ui.binding.PkProgressBindingBase;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.GradientHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class PkProgressBarView extends ConstraintLayout {

    private PkProgressBindingBase binding;

    private AudioShowActivity activity;

    private PkViewWrapperConstraint wrapper;
    /**
     * Holds the current weight animator. animating stays true from the start of an animation until
     * its end callback, and pendingChanges holds the updates that arrive in between.
     */
    private ObjectAnimator animator;

    private boolean animating = false;
    private ArrayList<PendingWeightChange> pendingChanges = new ArrayList<PendingWeightChange>();

    private Handler handler;
    private Runnable warningShowTask;
    private Runnable warningHideTask;

    //true为自己的主播,false为对方的
    private boolean isOwnAnchorWarning;

    public PkProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        initViews(context);
    }

    private void initViews(Context context) {
        activity = (AudioShowActivity) context;
        binding = (PkProgressBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_pk_progress_layout, this, true);
        // The tag holds the weight last applied to the own progress view and is the start value of
        // the next animation; 1.0 is an even split.
        binding.vOwnProgress.setTag(1.0F);
        binding.vOwnProgress.setBackground(GradientHelper.createLeftRightGradient("", ""));
        binding.vOtherProgress.setBackground(GradientHelper.createLeftRightGradient("", ""));
        binding.tvOwnScore.setText("");
        binding.tvOtherScore.setText("");
        // The wrapper is the animation target for the "weight" property of the own progress view.
        wrapper = new PkViewWrapperConstraint(binding.vOwnProgress);
    }

    /**
     * 根据两边分数计算权重
     */
    private float computeWeight(float ownScore, float otherScore) {
        // The ratio of own score to other score is clamped to at most 3.6875 and at least
        // 0.27118644, its reciprocal. For example, 100 against 50 gives 2.0, and 10 against 100
        // gives 0.1, which is raised to 0.27118644. With otherScore 0 and ownScore above 0 the
        // ratio is infinite and gets capped. With both 0 it is NaN, and the failed NaN comparison
        // also yields 3.6875.
        float weight = ownScore / otherScore;
        if (ownScore >= otherScore) {// 自己分数不低于对方时,比值上限为3.6875
            return weight < 3.6875F ? weight : 3.6875F;
        } else {// 自己分数低于对方时,比值下限为0.27118644
            return weight > 0.27118644F ? weight : 0.27118644F;
        }
    }

    /**
     * 切换为PK阶段布局
     */
    public void setupPkLayout() {
        binding.vPkType.getLayoutParams().width = DensityUtils.dp2px(92.5F);
        ((MarginLayoutParams) binding.tvTimer.getLayoutParams()).leftMargin = DensityUtils.dp2px(48.0F);
        binding.vPkType.setBackgroundResource(R.drawable.room_pk_bg_pk);
    }


    public void updateProgress(float ownScore, float otherScore) {
        // Queued updates keep their scores and are replayed in arrival order after the running
        // animation ends.
        if (animating) {// 还在执行动画
            PendingWeightChange pending = new PendingWeightChange(ownScore, otherScore);
            pendingChanges.add(pending);
            return;
        }

        boolean ownValid = false;
        boolean otherValid = false;

        // 自己分数
        String currentOwnScore = binding.tvOwnScore.getText().toString();
        // Text that is not numeric, such as the empty text left by reset, counts as 0.
        long oldOwnScore = Utils.isNumeric(currentOwnScore) ? Long.parseLong(currentOwnScore) : 0L;
        long newOwnScore = (long) ownScore;
        // A score replaces the label only when it is higher. If neither side rises, no animation
        // starts.
        if (newOwnScore > oldOwnScore) {
            binding.tvOwnScore.setText(newOwnScore + "");
            ownValid = true;
        }
        // 对方分数
        String otherOwnScore = binding.tvOtherScore.getText().toString();
        long oldOtherScore = Utils.isNumeric(otherOwnScore) ? Long.parseLong(otherOwnScore) : 0L;
        long newOtherScore = (long) otherScore;
        if (newOtherScore > oldOtherScore) {
            binding.tvOtherScore.setText(newOtherScore + "");
            otherValid = true;
        }
        if (ownValid || otherValid) {
            float fromWeight = (float) binding.vOwnProgress.getTag();
            float toWeight = computeWeight(ownScore, otherScore);
            // An unchanged weight returns without setting animating, so the next update runs at
            // once.
            if (fromWeight == toWeight) {
                return;
            }
            animating = true;
            animator = ObjectAnimator.ofFloat(wrapper, "weight", fromWeight, toWeight);
            // A duration of 0 moves the weight straight to the target value.
            animator.setDuration(0);
            animator.addListener(new ObjectAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    PkProgressBarView.this.animating = false;
                    // The end weight is saved in the tag before the queue is replayed, so the next
                    // animation starts from it.
                    PkProgressBarView.this.binding.vOwnProgress.setTag(toWeight);
                    playNextPending();

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    /**
     * 播放下一个
     */
    private void playNextPending() {
        // Only one queued update is taken here. If it starts an animation, that animation's end
        // callback takes the next one.
        if (pendingChanges.size() > 0) {
            PendingWeightChange pending = pendingChanges.remove(0);
            // The values stored as fromWeight and toWeight are the own and other scores queued by
            // updateProgress.
            updateProgress(pending.getFromWeight(), pending.getToWeight());
        }
    }

    /**
     * 开始危险告警闪烁
     */
    public void startPerilousWarning(int anchorId) {
        stopWarning();
        // The warning goes on the own side when anchorId equals the room id, and on the other side
        // otherwise.
        isOwnAnchorWarning = anchorId == activity.getRoomId();
        warningShowTask = () -> blinkWarning(true);
        warningHideTask = () -> blinkWarning(false);
        if (handler != null) {
            handler.postDelayed(warningShowTask, 200);
            DebugLog.logError("PkProgressBarView", "startPerilousWarning");
        }
    }

    public void setTimeText(String time) {
        binding.tvTimer.setText(time);
    }


    /**
     * 展示时间布局
     */
    public void setupShowTimeLayout() {
        binding.vPkType.getLayoutParams().width = DensityUtils.dp2px(118.5F);
        ((MarginLayoutParams) binding.tvTimer.getLayoutParams()).leftMargin = DensityUtils.dp2px(68.0F);
        binding.vPkType.setBackgroundResource(R.drawable.room_pk_bg_show_time);
        // Switching to the show-time layout also stops any running warning.
        stopWarning();
    }

    /**
     * 重置
     */
    /**
     * 停止分数条的动画，丢掉排队的变化；分数文字不动
     */
    public void stopScoreAnimation() {
        pendingChanges.clear();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    public void reset() {
        //1.清空待动画队列
        pendingChanges.clear();
        //2.取消动画
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
        //3.恢复初始视图状态
        binding.vOwnProgress.setTag(1F);
        // Weight 1 together with tag 1 restores the even split that the next animation starts
        // from.
        LayoutParams layoutParams = (LayoutParams) binding.vOwnProgress.getLayoutParams();
        layoutParams.horizontalWeight = 1F;
        binding.tvOwnScore.setText("");
        binding.tvOtherScore.setText("");
        //4.停止警告
        stopWarning();
    }

    /**
     * 清除后补队列
     */
    public void clearPending() {
        pendingChanges.clear();
        // Clearing animating lets the next updateProgress start an animation at once, even while
        // one is running.
        animating = false;
    }

    /**
     * 停止警告
     */
    public void stopWarning() {
        isOwnAnchorWarning = false;
        warningShowTask = null;
        warningHideTask = null;
        if (handler != null) {
            // This removes every pending task on this view's handler, and the only tasks posted to
            // it are the warning steps.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * isOwnAnchorWarning picks the color pair, and warning picks which half of the blink is drawn.
     */
    private Drawable getWarningDrawable(boolean warning) {
        String startColor;
        String endColor;
        if (isOwnAnchorWarning) {
            DebugLog.logError("PkProgressBarView", "getWarningDrawable ----mIsOwnAnchorWarning  ---true ");
            if (warning) {
                startColor = "";
                endColor = "";
            } else {
                startColor = "";
                endColor = "";
            }
        } else {
            DebugLog.logError("PkProgressBarView", "getWarningDrawable ----mIsOwnAnchorWarning  ---false ");
            if (warning) {
                startColor = "";
                endColor = "";
            } else {
                startColor = "";
                endColor = "";
            }
        }
        return GradientHelper.createLeftRightGradient(startColor, endColor);
    }

    private void blinkWarning(boolean warning) {
        // The blinking target is the own progress view when the warning is for the own anchor, and
        // the other view otherwise.
        View targetView = isOwnAnchorWarning ? binding.vOwnProgress : binding.vOtherProgress;
        targetView.setBackground(getWarningDrawable(warning));
        if (handler != null) {
            // Each step queues the opposite step after 200 ms, and stopWarning nulls both tasks so
            // the loop ends.
            if (warning && warningHideTask != null) {
                handler.postDelayed(warningHideTask, 200);
            } else if (warningShowTask != null) {
                handler.postDelayed(warningShowTask, 200);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // reset clears queued scores, the animation and the warning so nothing keeps running after
        // the view leaves the window.
        reset();
        DebugLog.logError("PkProgressBarView", "onDetachedFromWindow");
    }

    /**
     * 待执行的进度更新
     */
    private class PendingWeightChange {

        /**
         * These fields are named as weights but are filled with the own and other scores.
         */
        private float fromWeight;
        private float toWeight;

        PendingWeightChange(float from, float to) {
            fromWeight = from;
            toWeight = to;
        }

        float getFromWeight() {
            return this.fromWeight;
        }

        float getToWeight() {
            return this.toWeight;
        }

    }

}
