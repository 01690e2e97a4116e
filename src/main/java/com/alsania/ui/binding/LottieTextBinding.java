/*
 * Binds a layout of a Lottie animation view, a text view and a background view spread over several
 * roots. mapBindings fills three slots, and the constructor passes them up, clears their tags,
 * attaches the binding to the roots and calls invalidateAll. invalidateAll, hasPendingBindings and
 * executeBindings share mDirtyFlags under a lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class LottieTextBinding extends LottieTextBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;

    public LottieTextBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private LottieTextBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 0 is the background view, slot 1 the Lottie view and slot 2 the text view; they are
        // passed in the base constructor's order.
        super(bindingComponent, roots[0], 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[0]
            );
        this.lottieView.setTag(null);
        this.textView.setTag(null);
        this.viewBackground.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }
    /**
     * Zeroes the flags under the lock, so a check made after this pass reports no pending
     * bindings.
     */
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
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
