/*
 * A ListView that wraps its adapter so that each row is a RowLayout: the adapter's view on top of
 * a right-aligned strip of buttons. The buttons come from a fresh SwipeMenu that the menu creator
 * fills for that row. Touch handling records the down point and row, and claims the gesture once
 * it moves past the touch slop more horizontally than vertically. On release, the row opens if the
 * finger ended left of where it started and closes otherwise. openRow holds the open row, which
 * closes when another row is touched or opened, or when one of its buttons is clicked; clicks
 * report the row position, its menu and the button index.
 */
package com.alsania.view.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under the finger to show the buttons of a SwipeMenu; a tap on
 * a button reports the row and the button's index, a tap elsewhere closes the open row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when it landed outside any
     * row, in which case no swipe is recognised.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Set once a horizontal move is seen in onTouchEvent, so later moves stay with the swipe even
     * if they drift vertically.
     */
    private boolean swiping;
    /**
     * The row currently open, if any; cleared whenever that row is closed through this list.
     */
    private RowLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row then comes from MenuAdapter, which is why rowAt can expect RowLayout children;
        // a null adapter is passed through as null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is recorded here too, because when a child handles the touch,
        // onTouchEvent never sees the ACTION_DOWN.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // Returning true takes the rest of the gesture from the child, which receives
            // ACTION_CANCEL; later moves arrive in onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Touching any row other than the open one, or empty space, closes the open row
                // first.
                if (openRow != null && rowAt(downPosition) != openRow) {
                    openRow.close();
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning before super keeps ListView from scrolling on these moves.
                if (swiping || isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    RowLayout row = rowAt(downPosition);
                    if (row != null) {
                        // Direction is judged only from the release point: ending left of the down
                        // point opens, anything else closes. E.g. down at x=300 and up at x=120
                        // opens the row.
                        if (ev.getX() < downX) {
                            if (openRow != null && openRow != row) {
                                openRow.close();
                            }
                            row.open();
                            openRow = row;
                        } else {
                            row.close();
                            if (openRow == row) {
                                openRow = null;
                            }
                        }
                    }
                    // ListView receives a cancel in place of the up, so the swipe is not also
                    // taken as a click on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // E.g. with a slop of 16, dx 40 and dy 10 is a swipe, while dx 40 and dy 50 is not, and
        // neither is any gesture that began outside a row.
        return dx > touchSlop && dx > dy && downPosition != INVALID_POSITION;
    }

    private RowLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // Child indexes count from the first visible row, so a position scrolled off screen gives
        // no child and the method returns null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    /**
     * A row: the adapter's view over the menu, which shows when the row is open.
     */
    private class RowLayout extends FrameLayout {
        private LinearLayout menuLayout;
        private View contentView;
        private SwipeMenu menu;
        /**
         * Adapter position from the last bind, read when a button is clicked because recycled rows
         * change position.
         */
        private int position;

        RowLayout(Context context) {
            super(context);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(LinearLayout.HORIZONTAL);
            menuLayout.setVisibility(GONE);
            addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
        }

        void bind(View content, int position) {
            this.position = position;
            // If the adapter returned the same view, the row keeps it; a different view replaces
            // the old one at index 0, below the menu strip.
            if (contentView != content) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = content;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                // Width always fills the row; height comes from the view's own params when it has
                // them, and otherwise wraps the content.
                addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                        params == null ? LayoutParams.WRAP_CONTENT : params.height));
            }
            // A recycled row may still be open from another position, so it is reset before its
            // new menu is built.
            close();
            // A new SwipeMenu on each bind lets the creator fill a different menu per row; without
            // a creator the menu stays empty and open does nothing.
            menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuLayout.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                // The item's title size is interpreted in sp.
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is closed and openRow cleared before the callback, so the
                        // listener runs with no row open.
                        close();
                        if (openRow == RowLayout.this) {
                            openRow = null;
                        }
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(RowLayout.this.position, menu, index);
                        }
                    }
                });
                menuLayout.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sum of the item widths in pixels, e.g. 180 and 240 give 420, which is how far the
         * content slides.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void open() {
            // Before the first bind, or with no items, there is nothing to reveal, so the row
            // stays closed.
            if (menu == null || menu.getMenuItems().isEmpty()) {
                return;
            }
            menuLayout.setVisibility(VISIBLE);
            menuLayout.bringToFront();
            // Sliding the content left by the full menu width uncovers the buttons in the space it
            // leaves.
            contentView.setTranslationX(-menuWidth());
        }

        void close() {
            menuLayout.setVisibility(GONE);
            // Guards a row that has not been bound to any content yet.
            if (contentView != null) {
                contentView.setTranslationX(0);
            }
        }
    }

    /**
     * Wraps the list's adapter so that every row is a RowLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A RowLayout convertView is reused, and the wrapped adapter gets that row's own
            // content view as its convertView, so its view recycling keeps working.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            View content = adapter.getView(position, row.contentView, parent);
            row.bind(content, position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
