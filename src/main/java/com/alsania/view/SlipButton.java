/*
 * A two-state slide switch drawn by swapping child images: btn_on and btn_off show the state, and
 * indicate1 slides between the ends with a short translate animation. The view acts as its own
 * touch listener. A press on the half opposite the current state redraws it at once; the release
 * decides the final state and reports it to OnChangedListener; a cancel restores the drawing.
 * setState changes the state from code without notifying the listener.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradavio.ui.R;

public class SlipButton extends RelativeLayout implements View.OnTouchListener {

	/**
	 * checked is the logical state, and drawnOn records whether the on image is currently shown;
	 * the two can differ during a touch, and the touch and setState logic compares them to decide
	 * what to redraw.
	 */
	private boolean checked, drawnOn;
	private float downX, upX;
	private OnChangedListener changedListener;
	private ImageView onImage;
	private ImageView offImage;
	private ImageView leftIndicator;
	private ImageView rightIndicator;
	/**
	 * Read from offImage at every touch, since its size is only known after layout; setState
	 * animates only after a touch, so both are set by then.
	 */
	private int buttonWidth;
	private int buttonHeight;

	/**
	 * Set by the first handled touch; before it, setState shows the indicators statically instead
	 * of animating.
	 */
	private boolean userTouched;

	// 自动切换拦截标记
	private boolean interceptAutoSwitch = false;

	public interface OnChangedListener {
		void onChanged(boolean newState);
	}

	/**
	 * 实例化SlipButton对象
	 * 
	 * @param context
	 *            上下文信息
	 * @param attrs
	 *            属性集合
	 */
	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	/**
	 * 按钮左移动画
	 * 
	 * @return 左移动画
	 */
	private AnimationSet getGoLeftAnimation() {
		// Moves the left indicator from the on end back to its start. The offset is in units of
		// the indicator's own width: with a button 100 wide and 50 high it is (100 - 50) / 50 =
		// 1.0, one full indicator width. fillAfter keeps the indicator at the end position after
		// the 150ms run.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				(float) (buttonWidth - buttonHeight)/(float) buttonHeight,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(150);
		return animationSet;
	}

	/**
	 * 按钮右移动画
	 * 
	 * @return 右移动画
	 */
	private AnimationSet getGoRightAnimation() {
		// Mirror of the left animation: from the start position out to the same offset.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF,
				(float) (buttonWidth - buttonHeight)/(float) buttonHeight,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(150);
		return animationSet;
	}

	/**
	 * 获取当前按钮状态
	 * 
	 * @return true: checked， false：not checked
	 */
	public boolean getState() {
		return this.checked;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The four images are found by id after inflation, so the switch must be inflated from XML
		// holding these children; touches or setState before that fail on null fields.
		this.leftIndicator = ((ImageView) findViewById(R.id.indicate1));
		this.rightIndicator = ((ImageView) findViewById(R.id.indicate2));
		this.onImage = ((ImageView) findViewById(R.id.btn_on));
		this.offImage = ((ImageView) findViewById(R.id.btn_off));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// While set, touches get the view's default handling and none of the switch logic runs, so
		// the state cannot be changed by hand.
		if (interceptAutoSwitch) {
			return view.onTouchEvent(motionEvent);
		} else {
			userTouched = true;
			this.buttonWidth = this.offImage.getWidth();
			this.buttonHeight = this.offImage.getHeight();
			// Masking with 0xFF strips the pointer index, so multi-touch variants match the plain
			// action codes.
			switch (motionEvent.getAction() & 0xFF) {
				case MotionEvent.ACTION_DOWN:
					this.downX = motionEvent.getX();
					// A press on the left half of a checked switch, or on the right half of an
					// unchecked one, previews the other state; checked stays unchanged until
					// release.
					if (this.checked && this.downX < this.buttonWidth / 2) {
						this.leftIndicator.setVisibility(View.INVISIBLE);
						this.rightIndicator.setVisibility(View.INVISIBLE);
						this.offImage.setVisibility(View.VISIBLE);
						this.onImage.setVisibility(View.INVISIBLE);
						this.leftIndicator.setAnimation(getGoLeftAnimation());
						this.drawnOn = false;
					} else if (!this.checked && this.downX > this.buttonWidth / 2) {
						this.leftIndicator.setVisibility(View.INVISIBLE);
						this.rightIndicator.setVisibility(View.INVISIBLE);
						this.onImage.setVisibility(View.VISIBLE);
						this.offImage.setVisibility(View.INVISIBLE);
						this.leftIndicator.setAnimation(getGoRightAnimation());
						this.drawnOn = true;
					}
					break;
				// A cancelled gesture puts the drawing back to match checked, undoing any preview
				// from the down event.
				case MotionEvent.ACTION_CANCEL:
					if (!this.checked && this.drawnOn) {
						this.offImage.setVisibility(View.VISIBLE);
						this.onImage.setVisibility(View.INVISIBLE);
						this.leftIndicator.setAnimation(getGoLeftAnimation());
						this.checked = false;
						this.drawnOn = false;
					} else if (this.checked && !this.drawnOn) {
						this.onImage.setVisibility(View.VISIBLE);
						this.offImage.setVisibility(View.INVISIBLE);
						this.leftIndicator.setAnimation(getGoRightAnimation());
						this.checked = true;
						this.drawnOn = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					upX = motionEvent.getX();
					// On release, the finger's side and the preview decide the result. Example
					// with width 100: an unchecked switch pressed at 70 previews on, and a release
					// at 80 sets checked true and reports true. A release at 20 instead redraws
					// off and reports false. A release exactly at the midpoint, or one matching
					// the current state with no preview, changes nothing and reports nothing.
					if (!checked && upX < buttonWidth / 2 && drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						offImage.setVisibility(View.VISIBLE);
						onImage.setVisibility(View.INVISIBLE);
						leftIndicator.setAnimation(getGoLeftAnimation());
						checked = false;
						drawnOn = false;
					} else if (checked && upX > buttonWidth / 2 && !drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						onImage.setVisibility(View.VISIBLE);
						offImage.setVisibility(View.INVISIBLE);
						leftIndicator.setAnimation(getGoRightAnimation());
						checked = true;
						drawnOn = true;
					} else if (!checked && upX > buttonWidth / 2 && drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						checked = true;
						if (changedListener == null){
							break;
						}
					} else if (checked && upX < buttonWidth / 2 && !drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						checked = false;
						if (changedListener == null){
							break;
						}
					} else if (!checked && upX > buttonWidth / 2 && !drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						onImage.setVisibility(View.VISIBLE);
						offImage.setVisibility(View.INVISIBLE);
						leftIndicator.setAnimation(getGoRightAnimation());
						checked = true;
						drawnOn = true;
						if (changedListener == null){
							break;
						}
					} else if (checked && upX < buttonWidth / 2 && drawnOn) {
						leftIndicator.setVisibility(View.INVISIBLE);
						rightIndicator.setVisibility(View.INVISIBLE);
						offImage.setVisibility(View.VISIBLE);
						onImage.setVisibility(View.INVISIBLE);
						leftIndicator.setAnimation(getGoLeftAnimation());
						checked = false;
						drawnOn = false;
						if (changedListener == null){
							break;
						}
					} else{
						break;
					}

					// Reached by every branch above except the final else, with the state just
					// committed.
					changedListener.onChanged(checked);
					break;
				default:
					break;
			}
			// Returns true so the rest of the gesture keeps arriving here.
			return true;
		}
	}

	public void setInterceptAutoSwitch(boolean interceptAutoSwitch) {
		this.interceptAutoSwitch = interceptAutoSwitch;
	}

	/**
	 * 设置listener
	 * 
	 * @param listener
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.changedListener = listener;
	}

	/**
	 * 设置当前状态
	 * 
	 * @param checked
	 */
	public void setState(boolean checked) {
		// Changes the state from code without calling the listener. It redraws only when the shown
		// image disagrees with the new state, so setting the current state again changes nothing
		// visible.
		this.checked = checked;
		if (!drawnOn && checked) {
			offImage.setVisibility(View.INVISIBLE);
			onImage.setVisibility(View.VISIBLE);
			if(!userTouched){
				leftIndicator.setVisibility(View.INVISIBLE);
				rightIndicator.setVisibility(View.VISIBLE);
			}else{
				rightIndicator.setVisibility(View.INVISIBLE);
				leftIndicator.setAnimation(getGoRightAnimation());
			}
			drawnOn = true;
		} else if (drawnOn && !checked) {
			onImage.setVisibility(View.INVISIBLE);
			rightIndicator.setVisibility(View.INVISIBLE);
			offImage.setVisibility(View.VISIBLE);
			if(!userTouched){
				leftIndicator.setVisibility(View.VISIBLE);
			}else{
				leftIndicator.setAnimation(getGoLeftAnimation());
			}
			drawnOn = false;
		}
	}

}
