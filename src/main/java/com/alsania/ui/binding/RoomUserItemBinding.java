/*
 * Binds a room user row through IncludeLottieBinding: thirteen ids map to slots 1 to 13,
 * mapBindings fills a fourteen-slot array from the root, and the private constructor passes those
 * slots to the superclass. The bound views include image views, a LottieAnimationView, three
 * TextViews, a RelativeLayout and plain views. After the hand-off, the root's tag is cleared, the
 * binding is stored on the root and invalidateAll requests a rebind, with mDirtyFlags guarded by
 * this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.alsania.ui.R;

public class RoomUserItemBinding extends IncludeLottieBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow the order of the put calls, 1 to 13, and slot 0 is kept for the
        // root, which is why mapBindings is asked for 14 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_bg, 1);
        sViewsWithIds.put(R.id.item_profile_bg, 2);
        sViewsWithIds.put(R.id.iv_avatar, 3);
        sViewsWithIds.put(R.id.lottie_view, 4);
        sViewsWithIds.put(R.id.tv_nickname, 5);
        sViewsWithIds.put(R.id.iv_level, 6);
        sViewsWithIds.put(R.id.tv_intro, 7);
        sViewsWithIds.put(R.id.btn_enter_room, 8);
        sViewsWithIds.put(R.id.divider_line, 9);
        sViewsWithIds.put(R.id.rl_album, 10);
        sViewsWithIds.put(R.id.iv_photo_first, 11);
        sViewsWithIds.put(R.id.iv_photo_second, 12);
        sViewsWithIds.put(R.id.iv_photo_third, 13);
    }
    // views
    private final ConstraintLayout rootLayout;

    /**
     * Nonzero from the start, so the row counts as pending before its first binding pass.
     */
    private long mDirtyFlags = -1;

    public RoomUserItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RoomUserItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments start with slot 8 (btn_enter_room) and slot 9 (divider_line), then take slots
        // 1, 2, 3, 6, 11, 12, 13, 4, 10, 7 and 5, matching the superclass parameter order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
