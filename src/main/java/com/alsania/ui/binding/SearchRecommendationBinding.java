/*
 * Binds a single-root layout of three slots: the static table maps the two recommendation view IDs
 * to slots 1 and 2, mapBindings fills the array, and the constructor casts those slots into the
 * base fields and keeps slot 0 as the root ConstraintLayout. One dirty flag, locked on this, is
 * set by markDirty, reported by hasPendingBindings and cleared by executeBindings.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;
import com.alsania.view.SearchRecommendationView;

public class SearchRecommendationBinding extends SearchRecommendationBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final ConstraintLayout mRootLayout;
    static {
        sViewsWithIds.put(R.id.recommendation_view_first, 1);
        sViewsWithIds.put(R.id.recommendation_view_second, 2);
    }
    public SearchRecommendationBinding(androidx.databinding.DataBindingComponent component, View root) {
        // Three slots: 0 for the root, and 1 and 2 from the ID table.
        this(component, root, mapBindings(component, root, 3, sIncludes, sViewsWithIds));
    }

    private SearchRecommendationBinding(androidx.databinding.DataBindingComponent component, View root, Object[] views) {
        // A view of another type in slot 1 or 2 throws ClassCastException here.
        super(component, root, 0, (SearchRecommendationView) views[1],
                (SearchRecommendationView) views[2]);
        this.mRootLayout = (ConstraintLayout) views[0];
        // Only the root's tag is reset; the two recommendation views were found by ID.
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
