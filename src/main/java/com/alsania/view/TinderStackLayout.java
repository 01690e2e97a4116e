/*
 * Keeps a queue of ScoreEntry items and shows at most three of them as stacked TinderCardView
 * children, with the last child on top. Entries arrive through setDatas, which replaces
 * everything, or setMoreData, which appends. fillCards then moves entries from the pending queue
 * into new views, each inserted at index 0 so it lands underneath, and re-places every card by its
 * depth. When a card reports it was swiped out, a rightward swipe first sends a follow request
 * through the hosting BaseActivity. The card is then removed and the stack refilled, and the
 * listener hears that the swipe ended, whether the stack is now empty, and whether few cards
 * remain.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alsania.domain.ScoreEntry;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 缘分主播的卡片堆：最多叠三张，最上面的可以划走。跳过 (向左) 或关注 (向右，并关注该主播)
 * 之后下一张补上；剩下的卡片不多时要更多卡片，一张也不剩时显示加载中。
 */
public class TinderStackLayout extends FrameLayout {

    public interface OnStackEventListener {
        void onNeedMoreCards();

        void onShowLoading();

        void onCardSwipeEnd();
    }

    /**
     * Cap on child views; it also bounds the depth passed to placeCard to 0..2.
     */
    private static final int VISIBLE_CARDS = 3;
    /** 剩余 (含显示中的) 卡片不多于此数时要更多卡片 */
    private static final int REFILL_THRESHOLD = 3;

    /**
     * Entries not yet turned into views, consumed first in, first out; each one feeds the bottom
     * of the stack.
     */
    private final LinkedList<ScoreEntry> pending = new LinkedList<>();
    private int cardLeft;
    private int cardTop;
    private int cardWidth;
    private OnStackEventListener stackEventListener;
    private TinderCardView.OnCardClickListener clickListener;

    private final TinderCardView.OnSwipeOutListener swipeOutListener = new TinderCardView.OnSwipeOutListener() {
        @Override
        public void onSwipedOut(TinderCardView card, boolean toRight) {
            // Only a rightward swipe follows, and a card bound to no entry is just dismissed.
            if (toRight && card.getScoreEntry() != null) {
                follow(card.getScoreEntry());
            }
            removeView(card);
            // Refilling happens before the counts below, so the empty and low-stock checks see the
            // stack after new cards were added.
            fillCards();
            if (stackEventListener != null) {
                stackEventListener.onCardSwipeEnd();
                if (getChildCount() == 0) {
                    stackEventListener.onShowLoading();
                }
                // Example: after a swipe that leaves 2 visible cards and 1 pending, 2 + 1 = 3 is
                // at the threshold, so more cards are requested; the request repeats on each later
                // swipe until the total rises above 3.
                if (getChildCount() + pending.size() <= REFILL_THRESHOLD) {
                    stackEventListener.onNeedMoreCards();
                }
            }
        }
    };

    public TinderStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 卡片的位置：左边距、上边距 (像素) 与边长 (正方形)
     */
    public void setCardLayout(int left, int top, int width) {
        cardLeft = left;
        cardTop = top;
        cardWidth = width;
        // Child 0 is the bottom card, so depth is count - 1 - i; with three children, child 2 (the
        // top) gets depth 0 and child 0 gets depth 2.
        for (int i = 0; i < getChildCount(); i++) {
            placeCard((TinderCardView) getChildAt(i), getChildCount() - 1 - i);
        }
    }

    public void setStackEventListener(OnStackEventListener listener) {
        stackEventListener = listener;
    }

    public void setClickListener(TinderCardView.OnCardClickListener listener) {
        clickListener = listener;
        // Cards already on screen get the new click listener too; cards created later pick it up
        // in fillCards.
        for (int i = 0; i < getChildCount(); i++) {
            ((TinderCardView) getChildAt(i)).setListeners(clickListener, swipeOutListener);
        }
    }

    /** 换一副新牌 */
    public void setDatas(ArrayList<ScoreEntry> entries) {
        // Views and queue are both cleared first, so no card from the old set survives into the
        // new one.
        removeAllViews();
        pending.clear();
        setMoreData(entries);
    }

    /** 新的卡片排在已有的后面 */
    public void setMoreData(ArrayList<ScoreEntry> entries) {
        if (entries != null) {
            pending.addAll(entries);
        }
        fillCards();
    }

    public void skipTopCard() {
        TinderCardView top = topCard();
        if (top != null) {
            top.swipeOut(false);
        }
    }

    public void followTopCard() {
        TinderCardView top = topCard();
        if (top != null) {
            top.swipeOut(true);
        }
    }

    private TinderCardView topCard() {
        // The last child is drawn above the others, so it is the card the user sees and can swipe;
        // null when the stack is empty.
        return getChildCount() == 0 ? null : (TinderCardView) getChildAt(getChildCount() - 1);
    }

    /**
     * 关注卡片上的主播 (10052 关系变更，type 1 关注)
     */
    private void follow(ScoreEntry entry) {
        // The request goes through the BaseActivity task queue; in any other context a right swipe
        // only dismisses the card.
        if (!(getContext() instanceof BaseActivity)) {
            return;
        }
        HashMap<Object, Object> params = new HashMap<>();
        // The followed user id is taken from the entry's rank field.
        params.put("fuid", entry.rank);
        params.put("type", 1);
        ((BaseActivity) getContext()).addTask(new ServiceTask(10052, params), getContext());
    }

    /** 从待显示的卡片补到三张，新卡片放在最下面 */
    private void fillCards() {
        // Stops as soon as three cards are shown or the queue runs out, whichever comes first.
        while (getChildCount() < VISIBLE_CARDS && !pending.isEmpty()) {
            TinderCardView card = new TinderCardView(getContext());
            card.bind(pending.removeFirst());
            card.setListeners(clickListener, swipeOutListener);
            // Inserting at index 0 puts the new card below the existing ones, so the card on top
            // does not change.
            addView(card, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            placeCard((TinderCardView) getChildAt(i), getChildCount() - 1 - i);
        }
    }

    /** depth 0 为最上面的卡片；下面的卡片略小并往下错开 */
    private void placeCard(TinderCardView card, int depth) {
        // Until setCardLayout supplies a positive width, each card fills the parent.
        LayoutParams params = new LayoutParams(cardWidth > 0 ? cardWidth : LayoutParams.MATCH_PARENT,
                cardWidth > 0 ? cardWidth : LayoutParams.MATCH_PARENT);
        params.leftMargin = cardLeft;
        params.topMargin = cardTop;
        card.setLayoutParams(params);
        // Example: depth 0 gives scale 1.0, depth 1 gives 0.95, depth 2 gives 0.90; with cardWidth
        // 600 the depth-2 card also shifts down 2 * 600 * 0.04 = 48 px, and there is no shift
        // while cardWidth is 0.
        float scale = 1f - 0.05f * depth;
        card.setScaleX(scale);
        card.setScaleY(scale);
        card.setTranslationY(depth * cardWidth * 0.04f);
    }
}
