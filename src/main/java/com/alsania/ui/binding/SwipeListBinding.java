/*
 * Abstract data-binding holder for a swipe-menu list, with a count text, a divider, an empty-state
 * text and the SwipeMenuListView as public final fields set once. The constructor takes them as
 * empty text, divider, list, count.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.swipeview.SwipeMenuListView;

public abstract class SwipeListBinding extends ViewDataBinding {
    public final TextView countText;

    public final View divider;

    public final TextView emptyText;

    public final SwipeMenuListView swipeList;

    protected SwipeListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                               TextView emptyText, View divider, SwipeMenuListView swipeList, TextView countText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyText = emptyText;
        this.divider = divider;
        this.swipeList = swipeList;
        this.countText = countText;
    }
}
