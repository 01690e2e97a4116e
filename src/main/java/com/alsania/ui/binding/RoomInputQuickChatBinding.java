/*
 * Binds the quick chat input layout through QuickChatBinding. mapBindings scans the roots array
 * into three slots, and the constructor passes an ImageView, a TextView and a
 * RoomInputQuickChatRecyclerView to the superclass. It then clears the tags of closeImage,
 * hintText and quickChatList, attaches the binding to all roots and calls invalidateAll.
 * mDirtyFlags is the pending state shared by the three overrides.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class RoomInputQuickChatBinding extends QuickChatBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;

    public RoomInputQuickChatBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
    }
    private RoomInputQuickChatBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slots are passed in the order 0, 2, 1, so the text view at slot 2 comes before the list
        // at slot 1.
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageView) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (com.alsania.show.view.RoomInputQuickChatRecyclerView) bindings[1]
            );
        this.closeImage.setTag(null);
        this.hintText.setTag(null);
        this.quickChatList.setTag(null);
        // Attaching the binding to the whole array, not just roots[0], lets each top-level view
        // lead back to this binding.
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
