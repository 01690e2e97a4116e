/*
 * Binds a layout given as an array of root views. mapBindings searches all of them into a
 * three-slot array: the refresh view in slot 0 and the title in slot 1 are found by binding tags,
 * and the list in slot 2 by its id. The first root becomes the superclass root, and every root is
 * tagged with this binding.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class ListRefreshBinding extends ListRefreshBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_view, 2);
    }

    public ListRefreshBinding(DataBindingComponent bindingComponent, View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ListRefreshBinding(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // root[0] is read without a length check, so an empty array throws
        // ArrayIndexOutOfBoundsException here.
        super(bindingComponent, root[0], 0
            , (android.widget.ListView) bindings[2]
            , (com.alsania.view.PullToRefreshAnchorView) bindings[0]
            , (TextView) bindings[1]
            );
        // Only the tag-found views have their tags cleared; listView was found by its id and its
        // tag is left as it is.
        this.refreshView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        markDirty();
    }
    /**
     * All bits set, so the binding counts as dirty until the first executeBindings().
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
     * Flag first, then requestRebind(), so a rebind is never requested with clean flags.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
