/*
 * Fills ChatInputBinding from an inflated chat layout. The static table assigns twelve view ids to
 * slots 1 to 12. mapBindings searches the view tree into a 13-slot array, with the root layout at
 * slot 0. The private constructor then casts each slot to the field type the superclass expects.
 * The layout has no bound expressions, so the dirty flags only track whether a rebind pass is
 * still pending.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;
import com.alsania.view.EmojiView;

public class ChatInputBindingImpl extends ChatInputBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.layout_bg, 1);
        viewsWithIds.put(R.id.btn_nav_left, 2);
        viewsWithIds.put(R.id.tv_title, 3);
        viewsWithIds.put(R.id.ll_input_and_emoji, 4);
        viewsWithIds.put(R.id.ll_input, 5);
        viewsWithIds.put(R.id.btn_image, 6);
        viewsWithIds.put(R.id.btn_emoji, 7);
        viewsWithIds.put(R.id.edit_text, 8);
        viewsWithIds.put(R.id.btn_send_message, 9);
        viewsWithIds.put(R.id.emoji_view, 10);
        viewsWithIds.put(R.id.list_view, 11);
        viewsWithIds.put(R.id.view_cover, 12);
    }

    private final ConstraintLayout rootLayout;

    /**
     * Starts at -1, so a new binding counts as pending. invalidateAll sets it to 1 and
     * executeBindings clears it to 0.
     */
    private long dirtyFlags = -1L;

    public ChatInputBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 13, includes, viewsWithIds));
    }

    private ChatInputBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots follow the id table: for example, slot 8 (edit_text) becomes messageInput and slot
        // 10 (emoji_view) becomes emojiView. Changing the table means changing these indices too.
        super(bindingComponent, view, 0, (Button) bindings[7], (Button) bindings[6], (View) bindings[2], (Button) bindings[9], (EditText) bindings[8], (EmojiView) bindings[10], (View) bindings[1], (ListView) bindings[11], (LinearLayout) bindings[5], (LinearLayout) bindings[4], (TextView) bindings[3], (View) bindings[12]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root layout's plain tag; setRootTag then ties this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock. With no expressions to apply, nothing else
        // runs.
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * The flag is set under the lock, but requestRebind runs outside it and schedules a pass that
     * calls executeBindings.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
