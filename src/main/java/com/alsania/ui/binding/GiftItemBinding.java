/*
 * Binds a gift item layout whose root is a ConstraintLayout. A static table maps seven view ids to
 * slots in an eight-entry array, mapBindings fills that array from the view tree, and the private
 * constructor casts each slot into a GiftItemBaseBinding field. Construction ends by tagging the
 * root and marking the binding dirty; executeBindings then only clears the flags, because no view
 * here receives a bound value.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class GiftItemBinding extends GiftItemBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_bg, 1);
        sViewsWithIds.put(R.id.iv_tag, 2);
        sViewsWithIds.put(R.id.v_price_icon, 3);
        sViewsWithIds.put(R.id.tv_price, 4);
        sViewsWithIds.put(R.id.tv_name, 5);
        sViewsWithIds.put(R.id.iv_gift_icon, 6);
        sViewsWithIds.put(R.id.tv_gift_count, 7);
    }

    // views
    private final ConstraintLayout rootLayout;
    public GiftItemBinding(DataBindingComponent bindingComponent, View root) {
        // The count 8 must exceed the largest slot in sViewsWithIds, which is 7, or mapBindings
        // has no room for that view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private GiftItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Dirty in every bit until executeBindings() runs.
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
     * Flag first, then requestRebind() asks for the rebind.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
