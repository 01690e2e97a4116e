package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * Binds the quick-chat input layout: three bound views, no included layouts and no id-only views,
 * so both static tables stay null.
 */
public class QuickChatBinding2 extends RoomInputQuickChatBaseBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts at -1 so every flag reads dirty until invalidateAll() narrows it to the single flag 0x1.
     */
    private long dirtyFlags = -1;

    public QuickChatBinding2(androidx.databinding.DataBindingComponent bindingComponent, View[] root) {
        // 3 is the number of bound views; the array slots 0 to 2 are cast to the image, recycler
        // and linear layout below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private QuickChatBinding2(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0], 0
            , (android.widget.ImageView) bindings[0]
            , (android.widget.LinearLayout) bindings[2]
            , (com.alsania.show.view.RoomInputQuickChatRecyclerView) bindings[1]
            );
        this.iconImage.setTag(null);
        this.quickChatList.setTag(null);
        this.quickChatRecyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
                long dirtyFlags = this.dirtyFlags;
                // Only clears the flags: this layout has no variables or expressions to push into
                // the views.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the one flag dirty so requestRebind() schedules a first pass; hasPendingBindings() reports pending work
            // until executeBindings() clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
        
}
