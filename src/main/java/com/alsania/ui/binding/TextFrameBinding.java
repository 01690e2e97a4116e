/*
 * Binds a layout with a FrameLayout root and one text view. The id table puts R.id.tv_text in slot
 * 1, mapBindings fills a two-entry array with the root in slot 0, and the constructor passes slot
 * 1 to TextFrameBaseBinding while keeping the frame privately. It then clears the root's binding
 * tag, stores this binding on the root and marks itself dirty.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class TextFrameBinding extends TextFrameBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_text, 1);
    }

    // views
    private final android.widget.FrameLayout flRoot;
    public TextFrameBinding(DataBindingComponent bindingComponent, View root) {
        // The count 2 covers slot 0 for the root and slot 1 for the text view; any higher slot in
        // the table would need this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TextFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.flRoot = (android.widget.FrameLayout) bindings[0];
        this.flRoot.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * Starts all dirty until executeBindings().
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
     * The flag is set under the lock before requestRebind() runs.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
