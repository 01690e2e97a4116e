package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

/**
 * Binds the quick-chat input layout: three bound views, no included layouts and no id-only views,
 * so both static tables stay null.
 */
public class QuickChatBinding2 extends RoomInputQuickChatBaseBinding {

    private static final b_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts at -1 so every flag reads dirty until h() narrows it to the single flag 0x1.
     */
    private long dirtyFlags = -1;

    public QuickChatBinding2(androidx.databinding.f bindingComponent, View[] root) {
        // 3 is the number of bound views; the array slots 0 to 2 are cast to the image, recycler
        // and linear layout below.
        this(bindingComponent, root, a(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private QuickChatBinding2(androidx.databinding.f bindingComponent, View[] root, Object[] bindings) {
        super(bindingComponent, root[0], 0
            , (android.widget.ImageView) bindings[0]
            , (android.widget.LinearLayout) bindings[2]
            , (com.alsania.show.view.RoomInputQuickChatRecyclerView) bindings[1]
            );
        this.imageView.setTag(null);
        this.linearLayout.setTag(null);
        this.quickChatRecyclerView.setTag(null);
        a(root);
        h();
    }

    @Override
    protected void b() {
        synchronized (this) {
                long dirtyFlags = this.dirtyFlags;
                // Only clears the flags: this layout has no variables or expressions to push into
                // the views.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean c() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void h() {
        synchronized (this) {
            // Marks the one flag dirty so e() schedules a first pass; c() reports pending work
            // until b() clears it.
            dirtyFlags = 0x1L;
        }
        e();
    }
        
}
