/*
 * Binds a layout with several top-level views: mapBindings scans the roots array into nine slots,
 * and the constructor hands eight of them to GiftPanelBindingBase while keeping slot 7 in a
 * private field. Each bound view then has its tag cleared, the binding is attached to all roots,
 * and invalidateAll sets the dirty flag and requests a rebind.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class GiftPanelBinding extends GiftPanelBindingBase {

    private static final IncludedLayouts sIncludes = null;
    /**
     * With no id table, mapBindings finds views only through the binding tags that the constructor
     * later clears.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final View viewSeventh;

    private long mDirtyFlags = -1;

    public GiftPanelBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 9, sIncludes, sViewsWithIds));
    }
    private GiftPanelBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] serves as the single root for ViewDataBinding. Slots do not follow the field
        // names: textFirst is slot 3, viewFourth slot 4, viewFifth slot 5, viewSixth slot 6 and
        // textSecond slot 8.
        super(bindingComponent, roots[0], 0
            , (android.view.View) bindings[0]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            );
        this.viewFirst.setTag(null);
        this.viewSecond.setTag(null);
        this.viewThird.setTag(null);
        // Slot 7 is kept only in this class and is not exposed through the base class.
        this.viewSeventh = (android.view.View) bindings[7];
        this.viewSeventh.setTag(null);
        this.viewFourth.setTag(null);
        this.viewSixth.setTag(null);
        this.viewFifth.setTag(null);
        this.textFirst.setTag(null);
        this.textSecond.setTag(null);
        // Passing the whole array attaches this binding to every root view, not just the first.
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
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
