/*
 * Binds a layout of one or more root views holding a LottieAnimationView and a TextView. With no
 * id table, mapBindings fills both slots of its two-entry array from binding tags alone. The
 * constructor passes slot 0 and slot 1 to the superclass, clears both tags, stores this binding on
 * the roots and marks it dirty.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LottieTextBinding2 extends LottieTextBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is looked up by id, so a view with an id but no binding tag would not
     * be placed in the array.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public LottieTextBinding2(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private LottieTextBinding2(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0], 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[0]
            , (TextView) bindings[1]
            );
        this.lottieView.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * All bits set until the first executeBindings().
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
     * The flag is set before requestRebind() so that the pass is not skipped.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
