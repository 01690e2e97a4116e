/*
 * Drives a follow-reminder banner that waits, slides in from the left edge, stays for a configured
 * time, then slides back out; tapping it posts a FOLLOW ActionEvent. Whether it may appear is
 * decided by updateVisibility from the follow state, the user's registration hours and today's
 * shown and ignored counts in PrefsHelper, compared against ResourceConstants limits. Two chained
 * CountDownTimers do the timing: ShowTimer waits the stay seconds, animates in and starts
 * SlideOutTimer, which records an ignored showing and animates out. refresh, clear and release
 * cancel the timers and hide the view when it must not show.
 */
package com.alsania.show.utils.posters;

import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsania.domain.UserInfo;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注提醒横栏，定时滑入滑出
 */
public class SlideBanner implements GlobalMsgObserver {
	private UserInfo userInfo;
	private RelativeLayout bannerView;
	private ShowTimer showTimer;
	private SlideOutTimer hideTimer;
	/**
	 * Recomputed by updateVisibility. ShowTimer checks it again when it finishes, so a refresh
	 * during the wait prevents the slide-in.
	 */
	private boolean canShow = true;
	/**
	 * Set by show and used as the key for every PrefsHelper record.
	 */
	private int slotId;

	public SlideBanner(RelativeLayout bannerView) {
		bannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.FOLLOW));
			}
		});
		// The login user is read once here, and later registration-hour checks use this snapshot.
		userInfo = PrefsHelper.getLoginUser();
		this.bannerView = bannerView;
		cancelTimers();
	}

	private void cancelTimers() {
		if (showTimer != null) {
			showTimer.cancel();
		}
		if (hideTimer != null) {
			hideTimer.cancel();
		}
	}

	/**
	 * The checks run in order: a followed anchor hides at once; otherwise the stored follow record
	 * for slotId is removed and three limits are tested. Any limit reached sets canShow to false.
	 * Example: 3 showings today with a limit of 3 means 3 >= 3, so the banner is hidden.
	 */
	private void updateVisibility(boolean isFollow) {
		canShow = true;
		if (isFollow) {
			canShow = false;
			return;
		}
		PrefsHelper.removeAttentionAnchor(slotId);
		//注册小时数达到阈值，则不提示
		if (userInfo.getRegisteredHours() >= ResourceConstants.getFollowReminderNewUserHours()) {
			canShow = false;
			return;
		}
		//每天提示次数达到上限，则不提示
		if (PrefsHelper.getAttentionCountToday() >= ResourceConstants.getFollowReminderHideMaxUsers()) {
			canShow = false;
			return;
		}
		//连续未点击关注次数达到上限，则不提示
		if (PrefsHelper.getUnAttentionCountToday() >= ResourceConstants.getFollowReminderHideContinuousTimes()) {
			canShow = false;
			return;
		}
	}

	/**
	 * Records a follow for slotId before recomputing. This method can only hide the banner, never
	 * show it.
	 */
	public void refresh(boolean isFollow) {
		if (isFollow) {//记录点击的键值
			PrefsHelper.recordAttentionAnchor(slotId);
		}
		updateVisibility(isFollow);
		if (!canShow) {
			cancelTimers();
			bannerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores slotId, then starts the wait only if updateVisibility allows it.
	 */
	public void show(boolean isFollow, int slotId) {
		this.slotId = slotId;
		updateVisibility(isFollow);
		if (!canShow) {
			return;
		}
		bannerView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		// A negative left margin equal to the measured width parks the banner just off the left
		// edge. If the view has not been measured yet, the margin is 0.
		lp.leftMargin = -bannerView.getMeasuredWidth();//获取控件的宽度
		bannerView.setLayoutParams(lp);
		int delaySecs = ResourceConstants.getFollowReminderStaySeconds();
		// The stay value is in seconds and is converted to milliseconds. The one-second tick does
		// nothing.
		showTimer = new ShowTimer(delaySecs * 1000, 1000L);
		showTimer.start();
	}

	@Override
	public void clear() {
		cancelTimers();
		bannerView.setVisibility(View.GONE);
	}

	@Override
	public void release() {
		cancelTimers();
		bannerView.setVisibility(View.GONE);
	}

	private class ShowTimer extends CountDownTimer {
		ShowTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			if (!canShow) {
				return;
			}
			// Animates from the width to 0 and sets the margin to the negative value. Example:
			// width 300 moves the margin from -300 to 0 over 2000 ms.
			ValueAnimator showAnimator = ValueAnimator.ofFloat(bannerView.getMeasuredWidth(), 0f);
			showAnimator.setDuration(2000);
			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float value = (float) animator.getAnimatedValue();
					RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
					pp.leftMargin = (int) (-value);
					bannerView.setLayoutParams(pp);
				}
			});
			showAnimator.start();

			// The hide timer starts as the slide-in begins, so the display seconds include the
			// 2-second animation.
			int delaySecs = ResourceConstants.getFollowReminderDisplaySeconds();
			hideTimer = new SlideOutTimer(delaySecs * 1000, 1000L);
			hideTimer.start();
		}
	}

	private class SlideOutTimer extends CountDownTimer {
		SlideOutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// The showing counts as ignored when it times out; canShow is not checked here.
			PrefsHelper.recordUnAttentionAnchor(slotId);
			// Moves the margin from 0 to minus the width. The view stays VISIBLE but ends
			// off-screen.
			ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, bannerView.getMeasuredWidth());
			hideAnimator.setDuration(2000);
			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float value = (float) animator.getAnimatedValue();
					RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
					pp.leftMargin = (int) (-value);
					bannerView.setLayoutParams(pp);
				}
			});
			hideAnimator.start();
		}
	}
}
