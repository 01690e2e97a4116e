/*
 * Floats short-lived hearts and plus-value labels across this layout. Each call to showLove or
 * showAddedValue adds a new child view and plays a half-second fade-and-grow. It then moves the
 * view for three seconds along a random cubic Bezier curve and removes it when the whole sequence
 * ends. The path starts at the top edge and ends at a random x near the bottom, and its two
 * control points are drawn from the size cached in onMeasure. One of four interpolators, picked at
 * random for each view, is handed to the outer set. clear and release, from GlobalMsgObserver,
 * both drop every child at once.
 */
package com.alsania.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.show.utils.GlobalMsgObserver;
import com.bradavio.ui.R;

import java.util.Random;

@SuppressLint("NewApi")
public class AffinityAnimManager extends RelativeLayout implements
		GlobalMsgObserver {

	/**
	 * Loaded once in initResources and shared by every heart ImageView; its intrinsic size also
	 * sets the icon layout size and the offsets of the path's start and end points.
	 */
	private Drawable loveDrawable;
	/**
	 * One generator serves both the interpolator choice and every random path point.
	 */
	private Random random = new Random();

	private RelativeLayout.LayoutParams iconLayoutParams;
	private RelativeLayout.LayoutParams textLayoutParams;
	private int iconWidth, iconHeight;

	private AccelerateInterpolator accelerateInterpolator;
	private LinearInterpolator linearInterpolator;
	private DecelerateInterpolator decelerateInterpolator;
	private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
	/**
	 * Filled by initResources from the four interpolator fields; createAnimator picks one entry
	 * per animation.
	 */
	private Interpolator[] interpolators;
	private int measuredWidth;
	private int measuredHeight;

	public AffinityAnimManager(Context context) {
		this(context, null);
	}

	public AffinityAnimManager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AffinityAnimManager(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// These must exist before initResources runs, because it copies the references into the
		// interpolators array; calling it first would leave the array holding nulls.
		linearInterpolator = new LinearInterpolator();
		accelerateInterpolator = new AccelerateInterpolator();
		decelerateInterpolator = new DecelerateInterpolator();
		accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

		initResources();
	}

	/**
	 * Builds the full animation for one child as a single set; AnimatorSet passes the randomly
	 * picked interpolator on to its child animations.
	 */
	private Animator createAnimator(View target) {

		AnimatorSet inAnimator = createFadeScaleSet(target);

		ValueAnimator moveAimator;
		moveAimator = createMoveAnimator(target);

		AnimatorSet fullAnimator = new AnimatorSet();
		fullAnimator.playSequentially(inAnimator);
		// playSequentially makes the move start only after the fade/scale-in ends, so the view
		// first grows at its layout position and only then travels.
		fullAnimator.playSequentially(inAnimator, moveAimator);
		fullAnimator.setInterpolator(interpolators[random
				.nextInt(interpolators.length)]);
		fullAnimator.setTarget(target);
		return fullAnimator;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private AnimatorSet createFadeScaleSet(View target) {
		// All three properties start at 0.2 and reach 1 together over 500 ms, so the view grows
		// from a fifth of its size while becoming opaque.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f,
				1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X,
				0.2f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y,
				0.2f, 1.0f);

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(500);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(alpha, scaleX, scaleY);
		animSet.setTarget(target);
		return animSet;
	}

	/**
	 * Picks a random control point inside the measured area, with the height divided by parts; for
	 * example, 600 px tall with parts 2 gives y in 0..299. Before the view has been measured, a
	 * size of 0 is treated as 1, so the point falls at 0.
	 */
	private PointF randomPoint(int parts) {
		PointF point = new PointF();
		int x = random.nextInt(Math.max(1, measuredWidth));
		int y = random.nextInt(Math.max(1, measuredHeight)) / parts;
		point.x = x;
		point.y = y;
		return point;
	}

	private ValueAnimator createMoveAnimator(View target) {

		// The first control point is kept in the upper half of the height, while the second may
		// fall anywhere in the measured area.
		PointF pointF1 = randomPoint(2);
		PointF pointF2 = randomPoint(1);

		// The start x subtracts the icon's intrinsic height and halves the rest with integer
		// division; a 400 px wide area and a 40 px icon give (400 - 40) / 2 = 180.
		PointF pointF0 = new PointF((measuredWidth - iconHeight) / 2, 0);
		// The end x uses getWidth() while the other points use the measured width; a width of 0
		// is treated as 1.
		PointF pointF3 = new PointF(random.nextInt(Math.max(1, getWidth())), measuredHeight
				- iconWidth);

		// The animator supplies pointF0 and pointF3 as start and end values, while the evaluator
		// holds the two control points itself.
		ValueAnimator bezierAnimator = ValueAnimator.ofObject(
				new BezierEvaluator(pointF1, pointF2), pointF0, pointF3);
		// On each frame the listener copies the curve point into the view's x and y and lowers its
		// alpha.
		bezierAnimator.addUpdateListener(new PositionUpdateListener(target));
		bezierAnimator.setTarget(target);
		bezierAnimator.setDuration(3000);
		return bezierAnimator;
	}

	private void initResources() {
		// Both layout params objects are shared by every child added later, each centred
		// horizontally; the move animation then places children through setX and setY.
		textLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		Resources res = getResources();
		loveDrawable = res.getDrawable(R.drawable.affinity_anim_love);
		iconHeight = loveDrawable.getIntrinsicHeight();
		iconWidth = loveDrawable.getIntrinsicWidth();
		iconLayoutParams = new RelativeLayout.LayoutParams(iconHeight,
				iconWidth);
		iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		interpolators = new Interpolator[4];
		interpolators[0] = linearInterpolator;
		interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;
	}

	/**
	 * Calls clearAnimation on each child, then removes all children in one step.
	 */
	private void clearViews() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.clearAnimation();
		}
		removeAllViews();
	}

	/**
	 * Each call adds a new ImageView, so several hearts can fly at once, and each one removes
	 * itself when its animator ends.
	 */
	public void showLove() {
		ImageView love = new ImageView(getContext());
		love.setImageDrawable(loveDrawable);
		love.setLayoutParams(iconLayoutParams);
		addView(love);

		Animator animator = createAnimator(love);
		animator.addListener(new ViewRemovalListener(love));
		animator.start();
	}

	public void showAddedValue(int addValue) {
		// A zero value adds no view; otherwise the text is the value after a plus sign, so 5 shows
		// as +5.
		if (addValue == 0)
			return;

		TextView text = new TextView(getContext());
		text.setLayoutParams(textLayoutParams);
		addView(text);
		text.setText("+" + addValue);
		text.setTextColor(Color.parseColor("#FF6A6A"));
		text.setTypeface(Typeface.DEFAULT_BOLD);
		Animator animator = createAnimator(text);
		animator.addListener(new ViewRemovalListener(text));
		animator.start();

	}

	/**
	 * Removes its view from this layout when the whole sequence ends, so each floating child lives
	 * only as long as its animator.
	 */
	private class ViewRemovalListener extends AnimatorListenerAdapter {

		private View view;

		public ViewRemovalListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			removeView(view);
		}

	}

	/**
	 * Sets alpha to 1 minus the animated fraction, so the view fades toward transparent as it
	 * nears the end of the path.
	 */
	private class PositionUpdateListener implements
			ValueAnimator.AnimatorUpdateListener {

		private View view;

		public PositionUpdateListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF pointF = (PointF) animation.getAnimatedValue();
			view.setX(pointF.x);
			view.setY(pointF.y);
			view.setAlpha(1 - animation.getAnimatedFraction());
		}
	}

	/**
	 * Evaluates a cubic Bezier curve whose start and end come from the animator and whose two
	 * control points are fixed at construction: B(t) = (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2
	 * + t^3 P3.
	 */
	public class BezierEvaluator implements TypeEvaluator {
		private PointF pointF1;
		private PointF pointF2;

		public BezierEvaluator(PointF pointF1, PointF pointF2) {
			this.pointF1 = pointF1;
			this.pointF2 = pointF2;
		}

		public PointF interpolate(float time, PointF pointF0, PointF pointF3) {
			float timeLeft = 1.0f - time;
			PointF point = new PointF();

			// At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125, so the midpoint leans
			// toward the control points; at t = 0 and t = 1 the result is exactly the start or end
			// point.
			point.x = timeLeft * timeLeft * timeLeft * pointF0.x
					+ 3 * timeLeft * timeLeft * time * pointF1.x + 3 * timeLeft
					* time * time * pointF2.x + time * time * time * pointF3.x;
			point.y = timeLeft * timeLeft * timeLeft * pointF0.y
					+ 3 * timeLeft * timeLeft * time * pointF1.y + 3 * timeLeft
					* time * time * pointF2.y + time * time * time * pointF3.y;
			return point;
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate(fraction, (PointF) startValue, (PointF) endValue);
		}
	}

	/**
	 * The size is cached here because randomPoint needs it; animations started before the first
	 * measure pass use a zero-size area.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = this.getMeasuredWidth();
		measuredHeight = this.getMeasuredHeight();
	}

	/**
	 * Both GlobalMsgObserver callbacks drop every floating view in the same way.
	 */
	@Override
	public void clear() {
		clearViews();
	}

	@Override
	public void release() {
		clearViews();
	}

}
