/*
 * Binds a layout given as an array of roots: with no ID table, mapBindings fills two slots from
 * view tags, and the constructor casts slot 1 to the ListView and slot 0 to the divider, clears
 * both tags and attaches the binding to the roots. markDirty, hasPendingBindings and
 * executeBindings share one dirty flag under this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

public class ListViewBinding extends ListViewBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;
    public ListViewBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        this(component, root, mapBindings(component, root, 2, sIncludes, sViewsWithIds));
    }

    private ListViewBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // Slot 1, not slot 0, holds the ListView; a non-ListView there throws ClassCastException.
        super(component, root[0], 0, (ListView) views[1],
                (View) views[0]);
        this.listView.setTag(null);
        this.dividerView.setTag(null);
        setRootTag(root);
        // Runs last, so the flag becomes 1 and the rebind is requested only once both fields are
        // set.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // No bound expressions exist, so a pass only zeroes the flag.
        synchronized (this) {
            long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                // Dirty from construction until executeBindings() runs.
                return true;
            }
            return false;
        }
    }

    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

}
