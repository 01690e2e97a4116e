/*
 * Fills UserCardBinding from a layout given as root views. The static table assigns four ids to
 * slots 2 to 5. Slots 0 and 1 have no ids in the table, and they are the ones whose tags the
 * constructor clears. mapBindings fills six slots, and the constructor casts each to the type the
 * superclass expects. No expressions are bound, so the flags only mark a pending rebind.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class UserCardBindingImpl extends UserCardBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.iv_bg, 2);
        viewsWithIds.put(R.id.iv_avatar, 3);
        viewsWithIds.put(R.id.tv_upper_text, 4);
        viewsWithIds.put(R.id.tv_lower_text, 5);
    }

    private long dirtyFlags = -1L;

    public UserCardBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, includes, viewsWithIds));
    }

    private UserCardBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 1 becomes rootLayout and slot 0 frameImage. Slot 5 (tv_lower_text) goes to
        // lowerText and slot 4 (tv_upper_text) to upperText.
        super(bindingComponent, roots[0], 0, (ConstraintLayout) bindings[1], (ImageView) bindings[3], (ImageView) bindings[2], (ImageView) bindings[0], (TextView) bindings[5], (TextView) bindings[4]);
        this.rootLayout.setTag(null);
        this.frameImage.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the binding pending; requestRebind then schedules the pass that resets the
            // flag to 0.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
