/*
 * Binds a layout given as an array of roots across seven slots: two views are found by ID into
 * slots 5 and 6 and the rest by tag, and the constructor casts the slots into the base fields and
 * keeps slot 4 as the root LinearLayout. markDirty, hasPendingBindings and executeBindings share
 * one dirty flag under this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class RoomListItemBinding extends RoomListItemBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final LinearLayout mRootLayout;
    static {
        // Only slots 5 and 6 come from IDs; slots 0 to 4 must be filled from view tags.
        sViewsWithIds.put(R.id.iv_room_list_anchor_grade, 5);
        sViewsWithIds.put(R.id.iv_room_list_anchor_nickname, 6);
    }
    public RoomListItemBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        // 7 is the slot count, covering slots 0 to 6.
        this(component, root, mapBindings(component, root, 7, sIncludes, sViewsWithIds));
    }

    private RoomListItemBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // Slot order differs from field order: the view with ID iv_room_list_anchor_grade in slot
        // 5 becomes stateImage, iv_room_list_anchor_nickname in slot 6 becomes contentText, and
        // slot 1 becomes gradeImage.
        super(component, root[0], 0, (ImageView) views[1],
                (ImageView) views[0], (ImageView) views[5],
                (TextView) views[3], (TextView) views[6],
                (ImageView) views[2]);
        // Tags are reset only for the tag-found slots 0 to 4; stateImage and contentText, found by
        // ID, keep theirs.
        this.gradeImage.setTag(null);
        this.levelImage.setTag(null);
        this.nicknameText.setTag(null);
        this.badgeImage.setTag(null);
        this.mRootLayout = (LinearLayout) views[4];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Called last, so the flag becomes 1 and a rebind is requested only after all fields are
        // assigned.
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
                // Pending until executeBindings() clears the initial -1.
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
