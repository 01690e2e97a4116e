/*
 * Binds a layout given as an array of roots across eight slots: the static table maps seven view
 * IDs to slots 1–7, mapBindings fills the array, and the constructor casts the slots into the
 * seven base fields and keeps slot 0 as the root RelativeLayout. markDirty, hasPendingBindings and
 * executeBindings share one dirty flag under this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class SpaceCenterContentBinding extends SpaceCenterContentBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final RelativeLayout mRootLayout;
    static {
        // Indexes 1 to 7 are each used once, and slot 0 stays free for the root.
        sViewsWithIds.put(R.id.space_center_content_avatar, 1);
        sViewsWithIds.put(R.id.space_center_content_give, 2);
        sViewsWithIds.put(R.id.space_center_content_anchor_avatar, 3);
        sViewsWithIds.put(R.id.space_center_content_gift_image_layout, 4);
        sViewsWithIds.put(R.id.space_center_content_gift_image, 5);
        sViewsWithIds.put(R.id.space_center_content_gift_count_text, 6);
        sViewsWithIds.put(R.id.space_center_content_gift_timer_text, 7);
    }
    public SpaceCenterContentBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        // 8 is the slot count, covering slots 0 to 7.
        this(component, root, mapBindings(component, root, 8, sIncludes, sViewsWithIds));
    }

    private SpaceCenterContentBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // Fields take slots out of ID order: slot 3 (space_center_content_anchor_avatar) becomes
        // closeImage, slot 6 (space_center_content_gift_count_text) becomes titleText, slot 7
        // (space_center_content_gift_timer_text) becomes countText and slot 2
        // (space_center_content_give) becomes timerText.
        super(component, root[0], 0, (ImageView) views[3],
                (ImageView) views[1], (TextView) views[6], (ImageView) views[5],
                (FrameLayout) views[4], (TextView) views[7],
                (TextView) views[2]);
        this.mRootLayout = (RelativeLayout) views[0];
        // Only the root's tag is reset; every field view was found by ID.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Called last, so the flag becomes 1 and a rebind is requested only once mRootLayout is
        // set.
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
