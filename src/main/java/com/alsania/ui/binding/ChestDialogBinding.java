/*
 * Binds the chest dialog layout: the static table maps sixteen view ids to slots in an array that
 * mapBindings fills from the root view, and the private constructor hands those slots to
 * ChestDialogBindingBase as its public view fields. Construction runs in a fixed order: map the
 * views, pass them up, clear the root's tag, store this binding on the root, then mark everything
 * dirty with invalidateAll. invalidateAll, hasPendingBindings and executeBindings share
 * mDirtyFlags, and each reads or writes it only inside a block synchronized on this binding.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.alsania.ui.R;

public class ChestDialogBinding extends ChestDialogBindingBase {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slot 0 holds the root, so the ids take slots 1 to 16 and the array passed to mapBindings
     * needs 17 entries.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_bg, 1);
        sViewsWithIds.put(R.id.v_rules, 2);
        sViewsWithIds.put(R.id.chest_container, 3);
        sViewsWithIds.put(R.id.first_row_items_locator, 4);
        sViewsWithIds.put(R.id.second_row_items_locator, 5);
        sViewsWithIds.put(R.id.chest_item_first, 6);
        sViewsWithIds.put(R.id.gift_tag_first, 7);
        sViewsWithIds.put(R.id.chest_item_second, 8);
        sViewsWithIds.put(R.id.chest_item_third, 9);
        sViewsWithIds.put(R.id.gift_tag_third, 10);
        sViewsWithIds.put(R.id.chest_item_fourth, 11);
        sViewsWithIds.put(R.id.chest_item_fifth, 12);
        sViewsWithIds.put(R.id.btn_open_chest, 13);
        sViewsWithIds.put(R.id.rules_container, 14);
        sViewsWithIds.put(R.id.v_rules_fg, 15);
        sViewsWithIds.put(R.id.btn_close_rules, 16);
    }
    // views
    private final ConstraintLayout rootLayout;

    /**
     * Starts at -1, with every bit set, so hasPendingBindings is true from construction on;
     * invalidateAll narrows it to 1 and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1;

    public ChestDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments follow the base constructor's parameter order, not slot order: slot 16
     * (btn_close_rules) goes first as btnCloseRules, then slot 13 as btnOpenChest, then slot 3 as
     * chestContainer.
     */
    private ChestDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.alsania.show.view.RoomNewbieDialogChestItem) bindings[12]
            , (com.alsania.show.view.RoomNewbieDialogChestItem) bindings[6]
            , (com.alsania.show.view.RoomNewbieDialogChestItem) bindings[11]
            , (com.alsania.show.view.RoomNewbieDialogChestItem) bindings[8]
            , (com.alsania.show.view.RoomNewbieDialogChestItem) bindings[9]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[15]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Marks the new binding dirty and asks for its first binding pass.
        invalidateAll();
    }
    /**
     * Copies the flags and zeroes them inside the lock, which ends the pending state that
     * hasPendingBindings reports.
     */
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
        // requestRebind runs outside the lock, so scheduling the pass does not hold this binding's
        // monitor.
        requestRebind();
    }
}
