/*
 * Binds a layout holding an X5WebView and a close view: two ids map to slots 1 and 2, mapBindings
 * fills a three-slot array from the root, and the private constructor passes them to
 * WebViewBindingBase. The root's tag is then cleared, this binding is stored on the root, and
 * invalidateAll sets mDirtyFlags and requests a rebind.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.alsania.ui.R;

public class WebViewBinding extends WebViewBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.v_close, 2);
    }
    // views
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1;

    public WebViewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private WebViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The close view (slot 2) is passed before the web view (slot 1) to match the base
        // parameter order.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (com.alsania.view.X5WebView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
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
        // Only zero versus nonzero matters here, so the initial -1 and the 1 from invalidateAll
        // both report pending work.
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
        requestRebind();
    }
}
