/*
 * Fills PkArrangeBinding from an inflated PK layout with a ConstraintLayout root. The static table
 * assigns seventeen view ids to slots 1 to 17. mapBindings searches the view tree into an 18-slot
 * array, with the root at slot 0. The private constructor casts each slot to the custom PK views,
 * images, texts and locator views that the superclass constructor takes. No expressions are bound,
 * so the dirty flags only record whether a rebind pass is pending.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.show.utils.pk.view.PkFatalMomentView;
import com.alsania.show.utils.pk.view.PkProgressBarView;
import com.alsania.show.utils.pk.view.PkRegalsView;
import com.alsania.show.utils.pk.view.PkResultView;
import com.alsania.show.view.PKScoreAnimationView;
import com.alsania.ui.R;

public class PkArrangeBindingImpl extends PkArrangeBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.rl_pk_arrange_mic, 1);
        viewsWithIds.put(R.id.iv_pk_arrange_mic, 2);
        viewsWithIds.put(R.id.tv_pk_arrange_mic, 3);
        viewsWithIds.put(R.id.view_pk_arrange_mic_arrow, 4);
        viewsWithIds.put(R.id.v_video_area_locator, 5);
        viewsWithIds.put(R.id.tv_report, 6);
        viewsWithIds.put(R.id.v_progress_bar_locator, 7);
        viewsWithIds.put(R.id.progress_view, 8);
        viewsWithIds.put(R.id.fatal_moment_view, 9);
        viewsWithIds.put(R.id.v_anim_height_locator, 10);
        viewsWithIds.put(R.id.room_pk_anim_left, 11);
        viewsWithIds.put(R.id.room_pk_anim_right, 12);
        viewsWithIds.put(R.id.ll_other_anchor_info, 13);
        viewsWithIds.put(R.id.tv_other_anchor_nickname, 14);
        viewsWithIds.put(R.id.tv_other_anchor_jump_icon, 15);
        viewsWithIds.put(R.id.result_view, 16);
        viewsWithIds.put(R.id.regals_view, 17);
    }

    private final ConstraintLayout rootLayout;

    /**
     * Starts at -1, which marks a new binding as pending until its first executeBindings.
     */
    private long dirtyFlags = -1L;

    public PkArrangeBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 18 is one slot per table entry plus the root.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 18, includes, viewsWithIds));
    }

    private PkArrangeBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Arguments follow the superclass constructor's order, not slot order. For example, slot 9
        // (fatal_moment_view) comes first as a PkFatalMomentView, and slots 11 and 12
        // (room_pk_anim_left and room_pk_anim_right) are both cast to PKScoreAnimationView. If the
        // layout puts a different view type under one of these ids, the cast throws
        // ClassCastException here.
        super(bindingComponent, view, 0, (PkFatalMomentView) bindings[9], (ImageView) bindings[2], (LinearLayout) bindings[13], (PkProgressBarView) bindings[8], (PkRegalsView) bindings[17], (PkResultView) bindings[16], (RelativeLayout) bindings[1], (PKScoreAnimationView) bindings[11], (PKScoreAnimationView) bindings[12], (TextView) bindings[15], (TextView) bindings[14], (TextView) bindings[3], (TextView) bindings[6], (View) bindings[10], (View) bindings[7], (View) bindings[5], (View) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's plain tag before setRootTag attaches this binding to the view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Reads and resets the flags under the lock; nothing else is applied.
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while the flags are nonzero: -1 at creation, 1 after invalidateAll, and 0 after
        // a pass.
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        // requestRebind is called only after the lock is released.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
