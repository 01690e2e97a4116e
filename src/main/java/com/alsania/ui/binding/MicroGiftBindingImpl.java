/*
 * Fills MicroGiftBinding from a layout given as an array of root views. mapBindings scans those
 * roots into six slots. Slots 1 to 5 are matched by the ids in the static table, and slot 0 holds
 * the LinearLayout container. With no bound expressions, executeBindings only clears the pending
 * flag.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.R;

public class MicroGiftBindingImpl extends MicroGiftBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.gv_gift_micro, 1);
        viewsWithIds.put(R.id.tv_select_all_user, 2);
        viewsWithIds.put(R.id.tv_user_micro_state, 3);
        viewsWithIds.put(R.id.tv_user_drop_micro, 4);
        viewsWithIds.put(R.id.tv_user_profile, 5);
    }

    private long dirtyFlags = -1L;

    public MicroGiftBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, includes, viewsWithIds));
    }

    private MicroGiftBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The first root becomes the binding root. Slot 1 (gv_gift_micro) feeds giftList, and
        // slots 4 and 3 feed dropMicroText and microStateText, matching their ids.
        super(bindingComponent, roots[0], 0, (RecyclerView) bindings[1], (LinearLayout) bindings[0], (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[5]);
        // The container has no entry in the id table. Its tag is cleared here, while the
        // id-matched views keep theirs.
        this.microContainer.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Reads and resets the flags under the lock; there is nothing else to apply.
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

    /**
     * Marks the binding pending, then requestRebind schedules the pass that clears the flag.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
