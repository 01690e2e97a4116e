/*
 * Binds a single-root layout of 23 views: the static table maps 22 view IDs to slots 1–22,
 * mapBindings fills an Object[] from it, and the private constructor casts the slots into the
 * fields of ChatMessageBaseBinding and keeps slot 0 as the root LinearLayout. A dirty flag guarded
 * by this links three methods: markDirty sets it and requests a rebind, hasPendingBindings reports
 * it, and executeBindings clears it.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class ChatMessageBinding extends ChatMessageBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ID to slot index; it is filled once in the static block below, before any instance
     * reads it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final LinearLayout mRootLayout;
    static {
        // Indexes run from 1 to 22 without gaps, leaving slot 0 for the root view; a new entry
        // needs a free index below the slot count passed to mapBindings.
        sViewsWithIds.put(R.id.tv_chat_time, 1);
        sViewsWithIds.put(R.id.rl_chat_you, 2);
        sViewsWithIds.put(R.id.iv_chat_you_avatar, 3);
        sViewsWithIds.put(R.id.iv_live_status, 4);
        sViewsWithIds.put(R.id.ll_you_nickname, 5);
        sViewsWithIds.put(R.id.iv_you_anchor_level, 6);
        sViewsWithIds.put(R.id.iv_you_army_role, 7);
        sViewsWithIds.put(R.id.iv_you_army_title, 8);
        sViewsWithIds.put(R.id.tv_you_nickname, 9);
        sViewsWithIds.put(R.id.rl_chat_you_content, 10);
        sViewsWithIds.put(R.id.tv_chat_you_content, 11);
        sViewsWithIds.put(R.id.iv_chat_you_bitmap, 12);
        sViewsWithIds.put(R.id.v_chat_you_video, 13);
        sViewsWithIds.put(R.id.rl_chat_me, 14);
        sViewsWithIds.put(R.id.iv_chat_me_avatar, 15);
        sViewsWithIds.put(R.id.rl_chat_me_content, 16);
        sViewsWithIds.put(R.id.tv_chat_me_content, 17);
        sViewsWithIds.put(R.id.iv_chat_me_bitmap, 18);
        sViewsWithIds.put(R.id.v_chat_me_video, 19);
        sViewsWithIds.put(R.id.progress_bar_message_state_sending, 20);
        sViewsWithIds.put(R.id.view_message_state_failed, 21);
        sViewsWithIds.put(R.id.padding_view, 22);
    }
    public ChatMessageBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 23 is the slot count, covering slots 0 to 22; a slot with no matching view stays null in
        // the array.
        this(component, root, mapBindings(component, root, 23, sIncludes, sViewsWithIds));
    }

    private ChatMessageBinding(androidx.databinding.DataBindingComponent component, View root, Object[] views) {
        // Arguments follow the base constructor's order, not slot order: slot 15 goes first, and
        // slot 1, the view with ID tv_chat_time, is cast to TextView as the seventeenth view
        // argument; any view whose type differs from its cast throws ClassCastException.
        super(component, root, 0, (ImageView) views[15],
                (ImageView) views[18], (ImageView) views[3],
                (ImageView) views[12], (ImageView) views[4],
                (ImageView) views[6], (TextView) views[7], (ImageView) views[8],
                (LinearLayout) views[5], (View) views[22], (ProgressBar) views[20],
                (RelativeLayout) views[14], (RelativeLayout) views[16],
                (RelativeLayout) views[2], (RelativeLayout) views[10], (TextView) views[17],
                (TextView) views[1], (TextView) views[11], (TextView) views[9],
                (View) views[19], (View) views[13], (TextView) views[21]);

        this.mRootLayout = (LinearLayout) views[0];
        // Only the root's tag is reset, because every other view was found by ID.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the flag becomes 1 and a rebind is requested.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // No bound expressions exist, so a pass only zeroes the flag under the lock shared with
        // hasPendingBindings and markDirty.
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
