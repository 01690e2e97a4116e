/*
 * Binds a layout given as an array of root views: mapBindings gathers five views into indexed
 * slots, and the private constructor casts them into the base fields, clears their tags and
 * attaches the binding to the roots. A long dirty flag, shared by markDirty, hasPendingBindings
 * and executeBindings and locked on this, records whether a binding pass is owed.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public class AvatarItemBinding extends AvatarItemBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null, so no slot is looked up by view ID and only tagged views fill the five slots.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1;
    public AvatarItemBinding(androidx.databinding.DataBindingComponent component, View[] root) {
        this(component, root, mapBindings(component, root, 5, sIncludes, sViewsWithIds));
    }

    private AvatarItemBinding(androidx.databinding.DataBindingComponent component, View[] root, Object[] views) {
        // Slots don't follow field order: slot 0 becomes iconImage, 3 badgeImage, 4 nameText, 2
        // timeText and 1 dividerView; a view of another type in a slot throws ClassCastException
        // here.
        super(component, root[0], 0, (ImageView) views[0],
                (ImageView) views[3], (TextView) views[4], (TextView) views[2],
                (View) views[1]);
        // All five views were found by tag, so each tag is reset to null once the slots have been
        // read.
        this.iconImage.setTag(null);
        this.badgeImage.setTag(null);
        this.nameText.setTag(null);
        this.timeText.setTag(null);
        this.dividerView.setTag(null);
        setRootTag(root);
        // Called last, so the flag is set to 1 and a rebind is requested only after every field is
        // assigned.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // No bound expressions exist, so a pass only zeroes the flag under the lock that
        // hasPendingBindings and markDirty also take.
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
