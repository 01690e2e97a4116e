/*
 * Binds the PK progress layout: eight view ids map to slots 1 to 8, mapBindings fills a nine-slot
 * array from the root, and the private constructor passes the slots to PkProgressBindingBase in
 * its parameter order. The root's tag is then cleared, the binding is stored on the root, and
 * invalidateAll sets the dirty flag and requests a rebind. Once construction begins, the methods
 * read and write mDirtyFlags only inside blocks synchronized on this binding.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.alsania.ui.R;

public class PkProgressBinding extends PkProgressBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_pk_type, 1);
        sViewsWithIds.put(R.id.tv_timer, 2);
        sViewsWithIds.put(R.id.v_progress_bg, 3);
        sViewsWithIds.put(R.id.v_own_progress, 4);
        sViewsWithIds.put(R.id.tv_own_score, 5);
        sViewsWithIds.put(R.id.v_other_progress, 6);
        sViewsWithIds.put(R.id.tv_other_score, 7);
        sViewsWithIds.put(R.id.v_vs_locator, 8);
    }
    // views
    private final ConstraintLayout rootLayout;

    /**
     * -1 sets all 64 bits, but hasPendingBindings checks only whether the value is zero.
     */
    private long mDirtyFlags = -1;

    public PkProgressBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PkProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The score and timer text views come first (slots 7, 5, 2), then the plain views (slots
        // 6, 4, 1, 3, 8), matching the alphabetical parameter list of the base constructor.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[8]
            );
        // Slot 0 is the root ConstraintLayout, kept apart from the id-mapped views in slots 1 to
        // 8.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
