/*
 * Binds a layout with a ConstraintLayout root into PkVictoryBaseBinding. The static table gives
 * eleven ids slots 1 to 11 of a 12-entry array, and mapBindings fills it from the single root in
 * one pass. The private constructor casts each slot into its superclass argument and keeps slot 0
 * as the root. Construction ends by clearing the root's binding tag, storing this binding on the
 * root and marking it dirty.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class PkVictoryBinding extends PkVictoryBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots follow this table, not field order: R.id.btn_cancel is slot 10 and becomes the
        // first superclass argument, btnCancel.
        sViewsWithIds.put(R.id.v_bg, 1);
        sViewsWithIds.put(R.id.v_lower_bg, 2);
        sViewsWithIds.put(R.id.v_upper_glow_bg, 3);
        sViewsWithIds.put(R.id.iv_winner_champion_avatar, 4);
        sViewsWithIds.put(R.id.v_upper_bg, 5);
        sViewsWithIds.put(R.id.v_trumpet, 6);
        sViewsWithIds.put(R.id.iv_face_unity_one, 7);
        sViewsWithIds.put(R.id.iv_face_unity_two, 8);
        sViewsWithIds.put(R.id.iv_face_unity_three, 9);
        sViewsWithIds.put(R.id.btn_cancel, 10);
        sViewsWithIds.put(R.id.btn_confirm, 11);
    }

    // views
    private final ConstraintLayout rootLayout;
    public PkVictoryBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private PkVictoryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The three face images sit in slots 7, 8 and 9 but are passed as 7, 9, 8. This matches
        // the superclass order of ivFaceUnityOne, ivFaceUnityThree, ivFaceUnityTwo.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, since the rebind it requests may call
        // executeBindings() on this object.
        markDirty();
    }
    /**
     * Dirty in every bit until executeBindings() first runs.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        synchronized(this) {
        long dirtyFlags = mDirtyFlags;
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
     * Sets the flag, then requestRebind() asks for a rebind.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
