/*
 * Binds a layout into PkRegalBaseBinding: a Lottie view, a LinearLayout container, six
 * PkRegalItemView entries and seven placeholder views. One mapBindings pass over the root views
 * fills a 15-entry array. Slots 0 and 1 come from binding tags and slots 2 to 14 from the static
 * id table. The constructor casts and passes the slots, keeps the container privately, clears the
 * two tags, stores this binding on the roots and marks it dirty.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class PkRegalBinding extends PkRegalBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Placeholders and item views alternate. The ally placeholders and items take slots 2 to
        // 7, the middle placeholder takes 8, and the enemy items and placeholders take 9 to 14.
        sViewsWithIds.put(R.id.placeholder_ally_03, 2);
        sViewsWithIds.put(R.id.regal_ally_third_winner, 3);
        sViewsWithIds.put(R.id.placeholder_ally_02, 4);
        sViewsWithIds.put(R.id.regal_ally_runner_up, 5);
        sViewsWithIds.put(R.id.placeholder_ally_01, 6);
        sViewsWithIds.put(R.id.regal_ally_champion, 7);
        sViewsWithIds.put(R.id.placeholder_middle, 8);
        sViewsWithIds.put(R.id.regal_enemy_champion, 9);
        sViewsWithIds.put(R.id.placeholder_enemy_01, 10);
        sViewsWithIds.put(R.id.regal_enemy_runner_up, 11);
        sViewsWithIds.put(R.id.placeholder_enemy_02, 12);
        sViewsWithIds.put(R.id.regal_enemy_third_winner, 13);
        sViewsWithIds.put(R.id.placeholder_enemy_03, 14);
    }

    // views
    private final android.widget.LinearLayout llContainer;
    public PkRegalBinding(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private PkRegalBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Placeholders are passed in the order 6, 4, 2, 10, 12, 14, 8, and item views in the order
        // 7, 5, 3, 9, 11, 13. The ally champion, at slot 7, is therefore the first item argument
        // even though it has the highest ally slot.
        super(bindingComponent, root[0], 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[0]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[8]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[7]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[5]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[3]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[9]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[11]
            , (com.alsania.show.utils.pk.view.PkRegalItemView) bindings[13]
            );
        // lottieRegals is inherited; its binding tag and the container's are cleared here.
        this.lottieRegals.setTag(null);
        this.llContainer = (android.widget.LinearLayout) bindings[1];
        this.llContainer.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Every bit set until the first executeBindings() clears them.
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
     * Flag set before requestRebind() so the scheduled pass has work.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
