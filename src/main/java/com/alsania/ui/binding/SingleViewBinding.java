/*
 * Binds a layout given as an array of roots: with no ID table, mapBindings fills two slots from
 * view tags, slot 1 becomes contentView and slot 0 is kept as mRootView, both tags are reset, and
 * the binding is attached to the roots. One dirty flag under this object's lock links markDirty,
 * hasPendingBindings and executeBindings.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class SingleViewBinding extends SingleViewBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;
    private final View mRootView;
    public SingleViewBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        this(component, root, mapBindings(component, root, 2, sIncludes, sViewsWithIds));
    }

    private SingleViewBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // The first root view, root[0], goes to ViewDataBinding, while slot 1 becomes contentView.
        super(component, root[0], 0, (View) views[1]);
        this.contentView.setTag(null);
        this.mRootView = (View) views[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        // Called last, so the flag is set to 1 and a rebind is requested only after both fields
        // are assigned.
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
                // Pending from construction until executeBindings().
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
