/*
 * Binds a single-root layout of three slots: the static table maps tv_tab_name to slot 1 and v_dot
 * to slot 2, mapBindings fills the array, and the constructor passes those slots as tabName and
 * dotView and keeps slot 0 as the root RelativeLayout. One dirty flag under this object's lock is
 * set by markDirty, reported by hasPendingBindings and cleared by executeBindings.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class TabDotBinding extends TabDotBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final RelativeLayout mRootLayout;
    static {
        sViewsWithIds.put(R.id.tv_tab_name, 1);
        sViewsWithIds.put(R.id.v_dot, 2);
    }
    public TabDotBinding(androidx.databinding.DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private TabDotBinding(androidx.databinding.DataBindingComponent component, View root, Object[] views) {
        // Slot 1 must hold a TextView, or the cast throws ClassCastException.
        super(component, root, 0, (TextView) views[1], (View) views[2]);
        this.mRootLayout = (RelativeLayout) views[0];
        // Only the root's tag is reset; the other two views were found by ID.
        this.mRootLayout.setTag(null);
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
