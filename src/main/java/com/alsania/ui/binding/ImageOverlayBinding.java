/*
 * Binds a four-view layout with several top-level roots: mapBindings reads the roots into four
 * slots, and the constructor passes them to ImageOverlayBindingBase, clears each view's tag and
 * attaches the binding to the roots. invalidateAll then flags a rebind. mDirtyFlags is the only
 * state the three overridden methods share, always under this object's lock.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ImageOverlayBinding extends ImageOverlayBindingBase {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Any nonzero value, including this initial -1, makes hasPendingBindings return true.
     */
    private long mDirtyFlags = -1;

    public ImageOverlayBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private ImageOverlayBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot order differs from field order: imageView is slot 1, viewTop slot 3, viewMiddle
        // slot 2 and viewBottom slot 0.
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[0]
            );
        this.imageView.setTag(null);
        this.viewTop.setTag(null);
        this.viewMiddle.setTag(null);
        this.viewBottom.setTag(null);
        setRootTag(roots);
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
