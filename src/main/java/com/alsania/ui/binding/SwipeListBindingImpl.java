/*
 * Fills SwipeListBinding from a layout given as root views. There is no id table, so all four
 * slots come from mapBindings' scan of the layout's tagged views. Each of those views has its tag
 * cleared once it is assigned. No expressions are bound, so the flags only record a pending
 * rebind.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.swipeview.SwipeMenuListView;

public class SwipeListBindingImpl extends SwipeListBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = null;

    private long dirtyFlags = -1L;

    public SwipeListBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, includes, viewsWithIds));
    }

    private SwipeListBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 0 is the divider, 1 the count text, 2 the list and 3 the empty text. The arguments
        // reorder them into the superclass order.
        super(bindingComponent, roots[0], 0, (TextView) bindings[3], (View) bindings[0], (SwipeMenuListView) bindings[2], (TextView) bindings[1]);
        this.emptyText.setTag(null);
        this.divider.setTag(null);
        this.swipeList.setTag(null);
        this.countText.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
