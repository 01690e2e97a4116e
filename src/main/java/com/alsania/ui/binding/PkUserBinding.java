/*
 * Binds a layout of an image, a text and two plain views into ImageTextItemBindingBase. With no id
 * table, mapBindings fills all four slots of its array from binding tags. The constructor passes
 * slots 1, 3, 0 and 2 in that order, clears the tags on the four inherited fields, stores this
 * binding on the roots and marks it dirty.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PkUserBinding extends ImageTextItemBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public PkUserBinding(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PkUserBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Slot order differs from argument order: slot 1, the ImageView, goes first, and slot 0, a
        // plain View, goes third. Reordering these casts would throw ClassCastException or mix up
        // the two plain views.
        super(bindingComponent, root[0], 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[0]
            , (android.view.View) bindings[2]
            );
        this.imageView.setTag(null);
        this.textView.setTag(null);
        this.viewFirst.setTag(null);
        this.viewSecond.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Starts at -1 so every bit reads dirty until the first executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        synchronized(this) {
        long dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag before requestRebind() runs so that the scheduled pass sees pending work.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
