/*
 * Wires the chat emoji input layout's views into the fields of ChatInputBinding2 through the data
 * binding runtime. mapBindings fills 12 slots: five views are found by id through sViewsWithIds
 * (slots 7 to 11), and slots 0 to 6 are found by tag. executeBindings updates no views; dirtyFlags
 * only records that a rebind is pending, and executeBindings clears it.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import com.alsania.ui.R;

public class ChatEmojiInputBinding extends ChatInputBinding2 {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_input, 7);
        sViewsWithIds.put(R.id.btn_emoji, 8);
        sViewsWithIds.put(R.id.edit_text, 9);
        sViewsWithIds.put(R.id.btn_send_message, 10);
        sViewsWithIds.put(R.id.emoji_layout, 11);
    }
    /**
     * Starts at -1 so hasPendingBindings reports work even before invalidateAll narrows the flags
     * to 0x1.
     */
    private long dirtyFlags = -1;

    public ChatEmojiInputBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] root) {
        // 12 is the slot count; the private constructor then hands the filled slots to the
        // superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ChatEmojiInputBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // The superclass stores its view arguments by position, so this index order decides which
        // field receives which view.
        super(bindingComponent, root[0], 0
            , (android.widget.Button) bindings[8]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.Button) bindings[10]
            , (android.widget.EditText) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[0]
            , (android.widget.ListView) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[6]
            );
        // The views found by tag have those tags cleared now that the binding holds them.
        this.divider1.setTag(null);
        this.emojiDivider.setTag(null);
        this.llInput.setTag(null);
        this.messageList.setTag(null);
        this.quickChatLayout.setTag(null);
        this.textView1.setTag(null);
        this.view1.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
                long dirtyFlags = this.dirtyFlags;
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }
        
}
