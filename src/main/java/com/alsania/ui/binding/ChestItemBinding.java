/*
 * Binds one chest item layout: nine view ids map to slots 1 to 9, mapBindings fills a ten-slot
 * array from the root, and the private constructor passes the slots to ChestItemBindingBase. After
 * the views are handed up, the root's tag is cleared, this binding is stored on the root, and
 * invalidateAll marks it dirty, which requests a rebind. mDirtyFlags links invalidateAll,
 * hasPendingBindings and executeBindings, all guarded by this object's monitor.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.alsania.ui.R;

public class ChestItemBinding extends ChestItemBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_bg, 1);
        sViewsWithIds.put(R.id.iv_chest, 2);
        sViewsWithIds.put(R.id.iv_gift, 3);
        sViewsWithIds.put(R.id.tv_price, 4);
        sViewsWithIds.put(R.id.tv_price_unit, 5);
        sViewsWithIds.put(R.id.v_progress_bg, 6);
        sViewsWithIds.put(R.id.v_progress_fg, 7);
        sViewsWithIds.put(R.id.tv_timer, 8);
        sViewsWithIds.put(R.id.tv_gift_name, 9);
    }
    // views
    private final ConstraintLayout rootLayout;

    /**
     * -1 is nonzero, so a freshly built binding reports pending work even before invalidateAll
     * sets the value to 1.
     */
    private long mDirtyFlags = -1;

    public ChestItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 9 (tv_gift_name) is passed fourth because the base constructor lists tvGiftName before
     * tvPrice. The other text views follow as slots 4, 5 and 8.
     */
    private ChestItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's plain tag is cleared before setRootTag stores this binding on the same view.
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
