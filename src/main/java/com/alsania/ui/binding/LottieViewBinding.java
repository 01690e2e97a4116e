/*
 * Binds a layout whose only bound view is a LottieAnimationView: mapBindings fills one slot from
 * the roots array, and the constructor passes it to LottieViewBindingBase, clears its tag,
 * attaches this binding to the roots and marks it dirty. The three overrides coordinate through
 * mDirtyFlags under this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class LottieViewBinding extends LottieViewBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;

    public LottieViewBinding(DataBindingComponent bindingComponent, View[] roots) {
        // A count of 1 means the array holds only slot 0, the animation view.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 1, sIncludes, sViewsWithIds));
    }
    private LottieViewBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[0]
            );
        this.lottieView.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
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
     * Flag for invalidateAll()
     */
    @Override
    public void invalidateAll() {
        // Writing 1 under the lock keeps this update from interleaving with the read-and-clear in
        // executeBindings.
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
