/*
 * Binds a layout given as an array of roots: with no ID table, mapBindings fills two slots from
 * view tags, and the constructor casts slot 0 to PagerSlidTab and slot 1 to ViewPager, clears both
 * tags and attaches the binding to the roots. A dirty flag under this object's lock links
 * markDirty, hasPendingBindings and executeBindings.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.alsania.view.PagerSlidTab;

public class QuickChatTabBinding extends QuickChatTabBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * The initial -1 is replaced by 1 when the constructor calls markDirty, and executeBindings
     * sets it to 0.
     */
    private long mDirtyFlags = -1;
    public QuickChatTabBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        this(component, root, mapBindings(component, root, 2, sIncludes, sViewsWithIds));
    }

    private QuickChatTabBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // A view of another type in either slot throws ClassCastException here.
        super(component, root[0], 0, (PagerSlidTab) views[0],
                (ViewPager) views[1]);
        this.tabBar.setTag(null);
        this.viewPager.setTag(null);
        setRootTag(root);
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
                // Pending until the first executeBindings().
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
