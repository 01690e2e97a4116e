/*
 * Binds a layout given as an array of roots: the static table maps the Lottie view's ID to slot 1
 * and the SpaceCenterContentView's ID to slot 2, mapBindings fills three slots, and the
 * constructor passes slots 1 and 2 to SpaceCenterBaseBinding and keeps slot 0 as the root
 * RelativeLayout. A dirty flag guarded by this ties markDirty, hasPendingBindings and
 * executeBindings together.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.alsania.ui.R;
import com.alsania.utils.center.SpaceCenterContentView;

public class SpaceCenterBgBinding extends SpaceCenterBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final RelativeLayout mRootLayout;
    static {
        // Slot 0 is not in this table; the constructor reads it as the root layout.
        sViewsWithIds.put(R.id.space_center_bg_lottie_view, 1);
        sViewsWithIds.put(R.id.space_center_content_view, 2);
    }

    public SpaceCenterBgBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private SpaceCenterBgBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // Slot 1 is cast to LottieAnimationView and slot 2 to SpaceCenterContentView; a view of
        // another type there throws ClassCastException.
        super(component, root[0], 0, (LottieAnimationView) views[1],
                (SpaceCenterContentView) views[2]);
        this.mRootLayout = (RelativeLayout) views[0];
        // Only the root's tag is reset; slots 1 and 2 were found by ID.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is set, so the rebind is requested for a fully built binding.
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
            // Starts at -1, so hasPendingBindings() reports pending work until executeBindings() has run once.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Sets the dirty flag, then calls requestRebind() outside the lock so that call is not made while holding
     * this monitor.
     */
    public void markDirty() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

}
