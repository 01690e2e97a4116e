/*
 * A card showing a host's picture and name that reacts to touch. A tap reports the entry to
 * OnCardClickListener, a drag moves and tilts the card, and a release beyond a quarter of the
 * width animates it away. When the swipe animation ends, the card calls onCardSwiped on the click
 * listener first and then onSwipedOut on the stack listener with the direction. The swiping flag
 * blocks further touches and repeated swipeOut calls once a swipe starts, and it is never reset,
 * so each card is swiped only once.
 */
package com.alsania.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.ScoreEntry;
import com.alsania.image.ImageLoader;

/**
 * 缘分主播卡片：主播的照片与昵称。点一下进入直播间；拖过卡宽的四分之一放手即划走
 * (向右为关注，向左为跳过)，否则回到原处。
 */
public class TinderCardView extends FrameLayout {

    public interface OnCardClickListener {
        /** 一张卡片被划走 */
        void onCardSwiped();

        void onCardClick(ScoreEntry scoreEntry);
    }

    /** 卡片划走之后通知卡片堆 */
    interface OnSwipeOutListener {
        void onSwipedOut(TinderCardView card, boolean toRight);
    }

    private final ImageView pictureView;
    private final TextView nameView;
    /**
     * The distance in pixels a finger must move before a touch counts as a drag.
     */
    private final int touchSlop;
    private ScoreEntry scoreEntry;
    private OnCardClickListener clickListener;
    private OnSwipeOutListener swipeOutListener;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * dragging is set once the touch leaves the slop, and swiping stays true after swipeOut
     * starts.
     */
    private boolean swiping;

    public TinderCardView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.WHITE);
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 12 dp of padding converted to pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        nameView.setPadding(padding, padding, padding, padding);
        // The name overlays the picture at the bottom left because FrameLayout draws later
        // children on top.
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    /**
     * name 为照片地址，desc 为昵称 (FateListParser 的对应)
     */
    void bind(ScoreEntry entry) {
        scoreEntry = entry;
        nameView.setText(entry.desc);
        ImageLoader.getInstance(getContext()).displayImage(entry.name, pictureView);
    }

    ScoreEntry getScoreEntry() {
        return scoreEntry;
    }

    /**
     * Either listener may be null, since each callback is checked before use.
     */
    void setListeners(OnCardClickListener clickListener, OnSwipeOutListener swipeOutListener) {
        this.clickListener = clickListener;
        this.swipeOutListener = swipeOutListener;
    }

    /**
     * 划出屏幕：toRight 向右
     */
    void swipeOut(final boolean toRight) {
        if (swiping) {
            return;
        }
        swiping = true;
        // Example: a 400 px card moves to 600 px, which is 1.5 widths, and tilts 20 degrees over
        // 300 ms, so it ends well outside its own bounds.
        float target = (toRight ? 1.5f : -1.5f) * getWidth();
        animate().translationX(target).rotation(toRight ? 20 : -20).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (clickListener != null) {
                            clickListener.onCardSwiped();
                        }
                        if (swipeOutListener != null) {
                            swipeOutListener.onSwipedOut(TinderCardView.this, toRight);
                        }
                    }
                }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a swipe has started, touches are consumed and ignored.
        if (swiping) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the card's translation changes during
                // the drag and would skew positions relative to the view.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Returning true on down is needed to receive the following move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                // Vertical movement past the slop also starts a drag, although only x is applied.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(dx);
                    // The tilt scales with the drag: moving a 400 px card by 100 px tilts it 5
                    // degrees. Math.max(1, width) avoids dividing by zero before layout.
                    setRotation(dx / Math.max(1, getWidth()) * 20);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getRawX() - downX;
                // Movement that stayed within the slop counts as a tap.
                if (!dragging) {
                    if (clickListener != null) {
                        clickListener.onCardClick(scoreEntry);
                    }
                } else if (Math.abs(moved) > getWidth() / 4f) {
                    swipeOut(moved > 0);
                } else {
                    animate().translationX(0).rotation(0).setDuration(200).setListener(null).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel always springs the card back, even after a long drag.
                animate().translationX(0).rotation(0).setDuration(200).setListener(null).start();
                return true;
            default:
                // Other actions, such as extra pointers, go to the default handling.
                return super.onTouchEvent(event);
        }
    }
}
