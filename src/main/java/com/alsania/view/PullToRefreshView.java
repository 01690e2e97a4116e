/*
 * Wraps a scrollable child (an AdapterView or a ScrollView) between an inflated refresh header and
 * a refresh footer. The header is hidden by a negative top margin until it is dragged down.
 * onInterceptTouchEvent claims a downward drag past 13 px when canPull reports the child at its
 * top. onTouchEvent moves the header with each step and decides on release whether to open it and
 * call the header listener. Refresh states held in headerState and footerState stop further pulls
 * until stopHeaderRefresh clears the header state.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.utils.DebugLog;
import com.bradavio.ui.R;

import java.text.SimpleDateFormat;

public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 0;	
	/**
	 * These codes fill pullDirection, headerState and footerState. headerState is also set to the
	 * literal 3 while the header sits fully in view.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int REFRESHING = 4;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");
	
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	private AnimationDrawable loadingDrawable;
	private int footerHeight;
	private int footerState;
	private ProgressBar footerProgress;
	private TextView footerText;
	private ImageView footerImage;
	private View footerView;
	private int headerState;
	private PullToRefreshView.OnFooterRefreshListener footerListener;
	private PullToRefreshView.OnHeaderRefreshListener headerListener;
	private ProgressBar headerProgress;
	private TextView headerText;
	private ImageView headerImage;
	private ImageView headerFoxImage;
	private View headerView;
	/**
	 * Height measured in initHeader. The header is hidden at margin -headerHeight and fully shown
	 * at 0.
	 */
	private int headerHeight;
	private LayoutInflater inflater;
	private boolean swipeSlide = false;
	private int startX;
	/**
	 * Raw Y position used as the origin of the next delta. It is set on down and moved forward on
	 * each handled move.
	 */
	private int startY;
	private float movePercent = 0.30F;
	private TextView lastUpdatedText;
	/**
	 * Set only in canPull and read by onTouchEvent. Its initial 0 equals PULL_UP_STATE.
	 */
	private int pullDirection;

	private AdapterView<?> adapterView;
	private ScrollView scrollView;

	public PullToRefreshView(Context context) {
		super(context);
		initViews();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Measures a view before layout so its natural height can be read. A positive layout height is
	 * measured exactly; other heights get UNSPECIFIED.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				layoutParams.width);
		int lpHeight = layoutParams.height;
		int childHeightSpec;
		if (lpHeight > 0)
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Returns whether a drag of deltaY should move the header or footer, and records pullDirection
	 * as it goes. It returns false during any refresh. For an adapter view it accepts a downward
	 * drag when the list is empty, or when the first row is at the top within 8 px of the top
	 * padding. For a scroll view it accepts down at scroll offset 0 and up once the content bottom
	 * is reached.
	 */
	private boolean canPull(int deltaY) {
		if ((this.headerState == REFRESHING) || (this.footerState == REFRESHING))
			return false;

		if (adapterView != null) {
			if (deltaY > 0) {
				View firstChild = this.adapterView.getChildAt(0);
				if (firstChild == null) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
				if ((this.adapterView.getFirstVisiblePosition() == 0)
						&& (firstChild.getTop() == 0)) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
				int i = firstChild.getTop();

				int j = this.adapterView.getPaddingTop();
				if ((this.adapterView.getFirstVisiblePosition() == 0)
						&& (Math.abs(i - j) <= 8)) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				// An upward drag is refused here when an adapter view is set, and the scroll view
				// is not checked.
				return false;
			}
		}
		if (scrollView != null) {
			View scrollContent = this.scrollView.getChildAt(0);
			// With content 2000 px and this view 800 px, the upward branch below first passes at
			// scrollY 1200.
			if ((deltaY > 0) && (this.scrollView.getScrollY() == 0)) {
				pullDirection = PULL_DOWN_STATE;
				return true;
			} else if ((deltaY < 0)
					&& (scrollContent.getMeasuredHeight() <= getHeight()
							+ this.scrollView.getScrollY())) {
				pullDirection = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the header, then sets labels from the new margin. Reaching 0 shows the release label,
	 * starts the animation and sets state 3 once. A margin between -headerHeight and 0 shows the
	 * pull label and stops the animation.
	 */
	private void updateHeaderState(int deltaY) {
		int i = moveHeader(deltaY);
		if ((i >= 0) && (this.headerState != 3)) {
			this.headerText.setText(R.string.pull_to_refresh_release_label);
			this.loadingDrawable.start();
			this.headerState = 3;
		} else if ((i < 0) && (i > -this.headerHeight)) {
			this.loadingDrawable.stop();
			this.headerText.setText(R.string.pull_to_refresh_pull_label);
			this.headerState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Adds deltaY × movePercent to the margin and truncates: -100 + 7 × 0.3 = -97.9 is stored as
	 * -97. Nothing clamps the result.
	 */
	private int moveHeader(int deltaY) {
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) this.headerView
				.getLayoutParams();
		float f = headerParams.topMargin + deltaY * movePercent;
		DebugLog.logInfo("PullToRefreshView"," newTopMargin  changingHeaderViewTopMargin"+f+"  deltaY "+deltaY);
		headerParams.topMargin = ((int) f);
		this.headerView.setLayoutParams(headerParams);
		invalidate();
		return headerParams.topMargin;
	}

	private void initViews() {
		
		// The arguments 1 and 0.5 pivot each rotation at its view's centre. Each runs for 250 ms
		// and keeps its end angle.
		this.rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1,
				0.5F);
		this.rotateUpAnimation.setInterpolator(new LinearInterpolator());
		this.rotateUpAnimation.setDuration(250L);
		this.rotateUpAnimation.setFillAfter(true);

		this.rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F,
				1, 0.5F);
		this.rotateDownAnimation.setInterpolator(new LinearInterpolator());
		this.rotateDownAnimation.setDuration(250L);
		this.rotateDownAnimation.setFillAfter(true);

		// A six-frame loop at 300 ms per frame (1.8 s). It must exist before initHeader hands it
		// to the header image.
		loadingDrawable = new AnimationDrawable();
		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_1), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_2), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_3), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_4), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_5), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_6), 300);

		this.inflater = LayoutInflater.from(getContext());
		// Runs from the constructor, so the header is child 0, ahead of the XML children.
		initHeader();
	}

	private void initHeader() {
		// Inflated without attaching so it can be measured first. It is then added with its own
		// LinearLayout params.
		this.headerView = this.inflater.inflate(R.layout.refresh_header, this,
				false);
		this.headerImage = ((ImageView) this.headerView
				.findViewById(R.id.pull_to_refresh_image));
		
		this.headerImage.setVisibility(View.GONE);
		this.headerFoxImage = (ImageView)this.headerView.findViewById(R.id.pull_to_refresh_fox);
		this.headerFoxImage.setImageDrawable(this.loadingDrawable);
		this.headerText = ((TextView) this.headerView
				.findViewById(R.id.pull_to_refresh_text));
		this.lastUpdatedText = ((TextView) this.headerView
				.findViewById(R.id.pull_to_refresh_updated_at));
		this.headerProgress = ((ProgressBar) this.headerView
				.findViewById(R.id.pull_to_refresh_progress));
		measureChild(this.headerView);
		this.headerHeight = this.headerView.getMeasuredHeight();
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.headerHeight);
		// A negative margin equal to the height keeps the header above the visible area until it
		// is pulled.
		headerParams.topMargin = (-this.headerHeight);
		addView(this.headerView, headerParams);
	}

	/**
	 * Runs from onFinishInflate, so the footer is added after the XML children as the last child,
	 * hidden (GONE) at its measured height.
	 */
	private void initFooter() {
		this.footerView = this.inflater.inflate(R.layout.refresh_footer, this,
				false);

		this.footerImage = ((ImageView) this.footerView
				.findViewById(R.id.pull_to_load_image));
		this.footerText = ((TextView) this.footerView
				.findViewById(R.id.pull_to_load_text));
		this.footerProgress = ((ProgressBar) this.footerView
				.findViewById(R.id.pull_to_load_progress));
		measureChild(this.footerView);
		this.footerHeight = this.footerView.getMeasuredHeight();

		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.footerHeight);
		this.footerView.setVisibility(View.GONE);
		addView(this.footerView, footerParams);
	}

	private void findScrollableChild() {

		// The header, the content and the footer make at least 3 children. The footer is skipped
		// because the loop ends before the last index. The last matching view wins.
		int i = getChildCount();
		if (i < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		for (int j = 0; j < i - 1; j++) {
			View child = getChildAt(j);
			if ((child instanceof AdapterView)) {
				this.adapterView = ((AdapterView<?>) child);
			}
			if ((child instanceof ScrollView)) {
				this.scrollView = ((ScrollView) child);
			}
		}

		if ((this.adapterView == null) && (this.scrollView == null)) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}

	}

	/**
	 * Sets the footer to refreshing, raises it by half the combined heights (120 + 80 gives -100),
	 * shows the progress bar, and then notifies the listener.
	 */
	private void startFooterRefresh() {
		this.footerState = REFRESHING;
		LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) this.footerView
				.getLayoutParams();
		footerParams.topMargin = (-(headerHeight + footerHeight) / 2);
		footerImage.setVisibility(View.GONE);
		this.footerImage.clearAnimation();
		this.footerImage.setImageDrawable(null);
		this.footerProgress.setVisibility(View.VISIBLE);
		this.footerText
				.setText(R.string.pull_to_refresh_footer_refreshing_label);
		
		this.footerView.setLayoutParams(footerParams);
		this.invalidate();
		
		if (this.footerListener != null) {
			this.footerListener.onFooterRefresh(this);
		}
	}

	private int getFooterTopMargin()
	{
		LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
		return footerParams.topMargin;
	}
	
	private int getHeaderTopMargin()
	{
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
		return headerParams.topMargin;
	}
	private void setFooterTopMargin(int margin) {
		LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) this.footerView
				.getLayoutParams();
		footerParams.topMargin = margin;
		footerView.setLayoutParams(footerParams);
		invalidate();
	}

	private void setHeaderTopMargin(int topMargin) {
		
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
		headerParams.topMargin = topMargin;
		this.headerView.setLayoutParams(headerParams);
		
		invalidate();
		
	}

	/**
	 * Also callable from code. Because REFRESHING is set before the listener runs, drags are
	 * refused throughout. The header stays open at margin 0 until stopHeaderRefresh.
	 */
	public void startHeaderRefresh() {
		this.headerState = REFRESHING;
		setHeaderTopMargin(0);
		if (!this.loadingDrawable.isRunning()) {
			this.loadingDrawable.start();
		}
		this.headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (this.headerListener != null)
			this.headerListener.onHeaderRefresh(this);
	}

	/**
	 * Hides the header and restores PULL_TO_REFRESH so canPull accepts new pulls.
	 */
	public void stopHeaderRefresh() {
		setHeaderTopMargin(- headerHeight);
		this.headerText.setText(R.string.pull_to_refresh_pull_label);
		loadingDrawable.stop();
		this.headerState = PULL_TO_REFRESH;
	}

	protected void onAttachedToWindow() {
		// The parent's attach handling is skipped in the layout editor preview.
		if (isInEditMode()) {
			return;
		}
		super.onAttachedToWindow();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer must be the last child before findScrollableChild excludes that position.
		initFooter();
		findScrollableChild();
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		int moveY = (int) event.getRawY();
		int moveX = (int) event.getRawX();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			this.startY = moveY;
			this.startX = moveX;

			break;

		case MotionEvent.ACTION_MOVE:
			int deltaY = moveY - this.startY;
			int deltaX = moveX - this.startX;

			// With swipeSlide on, a drag such as deltaX 50 against deltaY 20 is left to the
			// children, because it passes 20 px and twice the vertical travel.
			if (swipeSlide) {
				int offsetX = Math.abs(deltaX);
				int offsetY = Math.abs(deltaY);
				if (Math.abs(deltaX) > 20 && offsetX > 2 * offsetY) {
					return false;
				}
			}

			// The first 13 px are ignored: a 20 px drag checks canPull(7). Intercepting sends
			// later events to onTouchEvent.
			if ((deltaY > 13) && (canPull(deltaY - 13))) {
				return true;
			}

			break;

		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int moveY = (int) event.getRawY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			// The first delta after interception is measured from the down point (down at 500,
			// next move at 530 gives 30, so the margin grows by 9). Later deltas are per event.
			int deltaY = moveY - startY;
			if(pullDirection == PULL_DOWN_STATE)
			{
				DebugLog.logInfo("PullToRefreshView"," pull down!parent view move!"+314);
				updateHeaderState(deltaY);
			}else if(pullDirection == PULL_UP_STATE)
			{
				DebugLog.logInfo("PullToRefreshView","pull up!parent view move!"+319);
			}
			
			startY = moveY;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release or cancel, a header at margin 0 or above starts refreshing, and any other
			// margin hides it. The footer refreshes when its margin is at least half the combined
			// heights from 0, and otherwise resets to 0.
			int topMargin = this.getHeaderTopMargin();
			int footerMargin = this.getFooterTopMargin();
			
			if (pullDirection == PULL_DOWN_STATE) {
				DebugLog.logInfo("PullToRefreshView"," **************PULL_DOWN_STATE****"+328);
				if (topMargin >= 0) {
					this.startHeaderRefresh();
				} else {
					 setHeaderTopMargin(-this.headerHeight);
				}
			}else if(pullDirection == PULL_UP_STATE)
			{
				if (Math.abs(footerMargin) >= (this.headerHeight + this.footerHeight) / 2) {
					this.startFooterRefresh();
				} else {
					 setFooterTopMargin(0);
				}
			}

			break;

		}
		// The event is also passed to the parent class, and its result is returned.
		return super.onTouchEvent(event);

	}

	public void setHeaderBackgroundColor(int color) {
		this.headerView.setBackgroundColor(color);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot parse.
	 */
	public void setHeaderTextColor(String color) {
		this.headerText.setTextColor(Color.parseColor(color));
		this.lastUpdatedText.setTextColor(Color.parseColor(color));
	}

	public void setIsSwipeSlide(boolean isSwipeSlide) {
		this.swipeSlide = isSwipeSlide;
	}

	/**
	 * A null value hides the timestamp line completely.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			this.lastUpdatedText.setVisibility(View.VISIBLE);
			this.lastUpdatedText.setText(lastUpdated);
		} else {
			this.lastUpdatedText.setVisibility(View.GONE);
		}
	}

	/**
	 * Unchecked: a value above 1 moves the header faster than the finger.
	 */
	public void setMovePercent(float percent) {
		this.movePercent = percent;
	}

	public void setOnFooterRefreshListener(
			PullToRefreshView.OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setOnHeaderRefreshListener(
			PullToRefreshView.OnHeaderRefreshListener listener) {
		this.headerListener = listener;
	}

	public static abstract interface OnFooterRefreshListener {
		public abstract void onFooterRefresh(
				PullToRefreshView refreshView);
	}

	/**
	 * Invoked synchronously by startHeaderRefresh on every refresh start.
	 */
	public static abstract interface OnHeaderRefreshListener {
		public abstract void onHeaderRefresh(
				PullToRefreshView refreshView);
	}

}
