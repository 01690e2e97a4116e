/*
 * Binds one or more root views holding a PkWinnerMvpLottieView and three LottieAnimationViews.
 * Without an id table, mapBindings fills all four slots from binding tags. The constructor passes
 * the slots on, clears the four tags, stores this binding on the roots and marks it dirty;
 * executeBindings then only resets the flags.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class PkWinnerMvpBinding extends PkWinnerMvpBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public PkWinnerMvpBinding(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PkWinnerMvpBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Slot 3 becomes lottieCenter and slot 2 becomes lottieRight, so the slot numbers do not
        // follow left, center, right. Slot 0 is the custom view and is passed last.
        super(bindingComponent, root[0], 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (com.airbnb.lottie.LottieAnimationView) bindings[2]
            , (com.alsania.show.utils.pk.view.PkWinnerMvpLottieView) bindings[0]
            );
        this.lottieLeft.setTag(null);
        this.lottieCenter.setTag(null);
        this.lottieRight.setTag(null);
        this.mvpLottie.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * -1 marks every bit dirty until executeBindings() runs.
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
     * The flag is written under the lock before requestRebind() queues the rebind.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
