/*
 * Hosts a pull-down refresh header above a scrollable child (an AdapterView or a ScrollView) and a
 * refresh footer below it. The header is child 0 and starts hidden by a negative top margin.
 * onInterceptTouchEvent records the down point and takes over a downward drag once it passes 13 px
 * and canPull agrees. onTouchEvent then shifts the header margin step by step through
 * updateHeaderState and moveHeader. On release it either opens the header and notifies the
 * listener, or hides it again. headerState and footerState are shared by all these paths, and a
 * refreshing state blocks new pulls until stopHeaderRefresh runs.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.utils.DebugLog;
import com.bradavio.ui.R;

import java.text.SimpleDateFormat;

public class PullToRefreshAnchorView extends LinearLayout {
	/**
	 * These state codes are shared by pullDirection, headerState and footerState. headerState also
	 * takes the literal 3 once the header has been pulled fully into view.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 0;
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
	private PullToRefreshAnchorView.OnFooterRefreshListener footerListener;
	private PullToRefreshAnchorView.OnHeaderRefreshListener headerListener;
	private ProgressBar headerProgress;
	private TextView headerText;
	private ImageView headerImage;
	private ImageView headerFoxImage;
	private View headerRoot;
	private View headerView;
	/**
	 * Measured once in initHeader. A hidden header sits at top margin -headerHeight and a fully
	 * shown one at 0, so every header threshold in the touch code depends on this value.
	 */
	private int headerHeight;
	private LayoutInflater inflater;
	private boolean swipeSlide = false;
	private int startX;
	/**
	 * Raw Y position of the last reference point. It is set on ACTION_DOWN and moved forward on
	 * each handled ACTION_MOVE, so the header moves by per-event steps.
	 */
	private int startY;
	/**
	 * Fraction of finger travel applied to the header margin: at 0.30, a 100 px drag moves the
	 * header 30 px.
	 */
	private float movePercent = 0.30F;
	private TextView lastUpdatedText;
	/**
	 * Written only by canPull and read by onTouchEvent on later events. As an int field it starts
	 * at 0, the same value as PULL_UP_STATE.
	 */
	private int pullDirection;

	private AdapterView<?> adapterView;
	private ScrollView scrollView;

	public PullToRefreshAnchorView(Context context) {
		super(context);
		initViews();
	}

	public PullToRefreshAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Measures a view that has no size from a parent yet, so that its natural height can be read.
	 * A positive layout height is measured exactly. Anything else, such as WRAP_CONTENT, gets
	 * UNSPECIFIED, so the view reports the height its content needs.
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
	 * Decides whether a vertical drag of deltaY pixels should be taken from the child. It
	 * returns false while either header or footer is refreshing. As a side effect it records
	 * pullDirection, which onTouchEvent reads later.
	 */
	private boolean canPull(int deltaY) {
		// Any refresh in progress refuses the drag until headerState or footerState leaves
		// REFRESHING.
		if ((this.headerState == REFRESHING) || (this.footerState == REFRESHING))
			return false;

		if (adapterView != null) {
			if (deltaY > 0) {
				View firstChild = this.adapterView.getChildAt(0);
				// An empty adapter view has no first child, and that counts as being at its top.
				if (firstChild == null) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
				if ((this.adapterView.getFirstVisiblePosition() == 0)
						&& (firstChild.getTop() == 0)) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
				// Allows up to 8 px between the first row's top and the list's top padding: a top
				// of 14 with padding 10 differs by 4 and still counts as scrolled to the top.
				int i = firstChild.getTop();

				int j = this.adapterView.getPaddingTop();
				if ((this.adapterView.getFirstVisiblePosition() == 0)
						&& (Math.abs(i - j) <= 8)) {
					pullDirection = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				// When an adapter view is set, an upward drag is refused here without checking
				// scrollView.
				return false;
			}
		}
		if (scrollView != null) {
			View scrollContent = this.scrollView.getChildAt(0);
			if ((deltaY > 0) && (this.scrollView.getScrollY() == 0)) {
				pullDirection = PULL_DOWN_STATE;
				return true;
			} else if ((deltaY < 0)
					&& (scrollContent.getMeasuredHeight() <= getHeight()
							+ this.scrollView.getScrollY())) {
				// An upward pull is accepted once the content's end is reached: content 2000 px,
				// this view 800 px and scrollY 1200 give 2000 <= 2000.
				pullDirection = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies one step through moveHeader, then picks the label and animation from the resulting
	 * margin. At 0 or above, the header is fully visible: it shows the release label, starts the
	 * animation and sets state 3. The state check stops this repeating on every move. Between
	 * -headerHeight and 0 exclusive, it goes back to the pull label and stops the animation. At or
	 * below -headerHeight, nothing changes.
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
	 * Adds deltaY scaled by movePercent to the header's top margin and returns the new margin, cut
	 * toward zero by the int cast. For example, margin -100, deltaY 7 and 0.3 give -97.9, which is
	 * stored as -97. There is no clamp. The cast requires headerView's parent in the inflated
	 * layout to be a RelativeLayout.
	 */
	private int moveHeader(int deltaY) {
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.headerView
				.getLayoutParams();
		float f = headerParams.topMargin + deltaY * movePercent;

		headerParams.topMargin = ((int) f);
		this.headerView.setLayoutParams(headerParams);
		invalidate();
		return headerParams.topMargin;
	}

	private void initViews() {

		// The arguments 1 and 0.5 pivot each rotation at the centre of the view it runs on.
		// setFillAfter keeps the end angle after the 250 ms run.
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

		// Six frames of 300 ms each make a loop of 1.8 s. The drawable is built before initHeader
		// because the header image is given it there.
		loadingDrawable = new AnimationDrawable();
		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_1), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_2), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_3), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_4), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_5), 300);
  		loadingDrawable.addFrame(getResources().getDrawable(R.drawable.showself_loading_6), 300);

		this.inflater = LayoutInflater.from(getContext());

		// Called from the constructor, so the header is added as child 0 before any children
		// declared in XML.
		initHeader();

	}

	private void initHeader() {
		// Inflated without attaching, so the root can be measured first. headerView is the inner
		// part whose margin moves.
		this.headerRoot = this.inflater.inflate(R.layout.refresh_header_anchor, this,
				false);
		this.headerView = this.headerRoot
				.findViewById(R.id.pull_to_refresh_header);
		this.headerImage = ((ImageView) this.headerRoot
				.findViewById(R.id.pull_to_refresh_image));

		this.headerImage.setVisibility(View.GONE);
		this.headerFoxImage = (ImageView)this.headerRoot.findViewById(R.id.pull_to_refresh_fox);
		this.headerFoxImage.setImageDrawable(this.loadingDrawable);
		this.headerText = ((TextView) this.headerRoot
				.findViewById(R.id.pull_to_refresh_text));
		this.lastUpdatedText = ((TextView) this.headerRoot
				.findViewById(R.id.pull_to_refresh_updated_at));
		this.headerProgress = ((ProgressBar) this.headerRoot
				.findViewById(R.id.pull_to_refresh_progress));
		measureChild(this.headerRoot);
		measureChild(this.headerView);
		// headerHeight is taken from the inner view and reused for the hidden margin and the
		// release checks.
		this.headerHeight = this.headerView.getMeasuredHeight();
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.headerHeight);
		// A negative margin equal to the header's height pushes it fully above the visible area.
		headerParams.topMargin = (-this.headerHeight);
		this.headerView.setLayoutParams(headerParams);
		addView(this.headerRoot);
	}

	/**
	 * Runs from onFinishInflate, after all XML children exist, so the footer becomes the last
	 * child. It starts GONE, with its measured height fixed in its layout params.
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

		// The children are the header, the XML content and the footer, hence at least 3. The loop
		// stops before the last index, so the footer is never picked. If several views match, the
		// last one found wins.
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
	 * Marks the footer as refreshing, which makes canPull refuse drags. It raises the footer by
	 * half the combined heights (header 120 and footer 80 give -100) and swaps the image for the
	 * progress bar before calling the listener.
	 */
	private void startFooterRefresh() {

		this.footerState = REFRESHING;
		setFooterTopMargin(-(headerHeight + footerHeight) / 2); 
																 
		footerImage.setVisibility(View.GONE);
		this.footerImage.clearAnimation();
		this.footerImage.setImageDrawable(null);
		this.footerProgress.setVisibility(View.VISIBLE);

		this.footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);

		if (this.footerListener != null) {
			this.footerListener.onFooterRefresh(this);
		}
	}

	private int getFooterTopMargin()
	{
		LayoutParams footerParams = (LayoutParams) this.footerView.getLayoutParams();
		return footerParams.topMargin;
	}
	
	private int getHeaderTopMargin()
	{
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.headerView.getLayoutParams();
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
		
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) this.headerView.getLayoutParams();
		headerParams.topMargin = topMargin;
		this.headerView.setLayoutParams(headerParams);
		
		invalidate();
		
	}

	/**
	 * Can be called from code as well as on release. The state is set first, so drags are refused
	 * even while the listener runs. Margin 0 shows the whole header. The listener is called
	 * synchronously, and the header stays open until stopHeaderRefresh.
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
	 * Hides the header and sets headerState back to PULL_TO_REFRESH, which lets canPull accept
	 * pulls again.
	 */
	public void stopHeaderRefresh() {
		setHeaderTopMargin(- headerHeight);
		this.headerText.setText(R.string.pull_to_refresh_pull_label);
		loadingDrawable.stop();
		this.headerState = PULL_TO_REFRESH;
	}

	protected void onAttachedToWindow() {
		// In the layout editor preview, the parent's attach handling is skipped.
		if (isInEditMode()) {
			return;
		}
		super.onAttachedToWindow();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer must be added before findScrollableChild counts the children and leaves out
		// the last one.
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

			// With swipeSlide on, a mostly sideways drag is left to the children: deltaX 50 and
			// deltaY 20 exceed both 20 px and 2 × 20, so the drag is not intercepted.
			if (swipeSlide) {
				int offsetX = Math.abs(deltaX);
				int offsetY = Math.abs(deltaY);
				if (Math.abs(deltaX) > 20 && offsetX > 2 * offsetY) {
					return false;
				}
			}

			// Needs more than 13 px of downward travel, and only the excess goes to canPull, so a
			// 20 px drag checks canPull(7). Returning true routes the rest of the gesture to
			// onTouchEvent.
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
			// On the first move after interception, startY still holds the down point. For
			// example, down at 500, intercepted at 520, next move at 530 gives deltaY 30, so the
			// margin grows by 9. After that, steps are per event because startY is moved forward
			// below.
			int deltaY = moveY - startY;
			if(pullDirection == PULL_DOWN_STATE)
			{
				updateHeaderState(deltaY);
			}else if(pullDirection == PULL_UP_STATE)
			{
				DebugLog.logInfo("PullToRefreshView","pull up!parent view move!"+319);
			}
			
			startY = moveY;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release or cancel, the header opens for refresh only if its margin reached 0.
			// Otherwise it snaps back to hidden. The footer refreshes if its margin is at least
			// half the combined heights away from 0; otherwise it resets to 0.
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
		// The event is also passed to LinearLayout's own handling, and that result is returned.
		return super.onTouchEvent(event);

	}

	/**
	 * Looks both views up by id within this layout. Both casts require them to be RelativeLayouts.
	 */
	public void setHeaderBgColor(int color) {
		((RelativeLayout) findViewById(R.id.pull_to_refresh_header_bg))
				.setBackgroundColor(color);
		((RelativeLayout) findViewById(R.id.pull_to_refresh_header))
				.setBackgroundColor(color);
	}

	public void setHeaderTextColor(int color) {
		this.headerText.setTextColor(color);
		this.lastUpdatedText.setTextColor(color);
	}

	public void setHeaderTextColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		this.headerText.setTextColor(Color.parseColor(color));
		this.lastUpdatedText.setTextColor(Color.parseColor(color));
	}

	public void setIsSwipeSlide(boolean isSwipeSlide) {
		this.swipeSlide = isSwipeSlide;
	}

	/**
	 * A null value hides the timestamp line (GONE) instead of showing empty text.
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
	 * No range check is made: values above 1 move the header faster than the finger.
	 */
	public void setMovePercent(float percent) {
		this.movePercent = percent;
	}

	public void setOnFooterRefreshListener(
			PullToRefreshAnchorView.OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setOnHeaderRefreshListener(
			PullToRefreshAnchorView.OnHeaderRefreshListener listener) {
		this.headerListener = listener;
	}

	/**
	 * Finds the same TextView as headerText again by id.
	 */
	public void setRefreshTextColor(int color) {
		((TextView) findViewById(R.id.pull_to_refresh_text))
				.setTextColor(color);
	}

	public static abstract interface OnFooterRefreshListener {
		public abstract void onFooterRefresh(
				PullToRefreshAnchorView refreshView);
	}

	/**
	 * Called synchronously from startHeaderRefresh, whether the refresh came from a drag release
	 * or from code.
	 */
	public static abstract interface OnHeaderRefreshListener {
		public abstract void onHeaderRefresh(
				PullToRefreshAnchorView refreshView);
	}

}
