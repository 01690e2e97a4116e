package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

/**
 * Binding for a tab label with a dot, under a root RelativeLayout.
 */
public class TabLabelDotBinding extends TabLabelDotBaseBinding {
    private static final ViewDataBinding.b_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final RelativeLayout mRootLayout;
    static {
        sViewsWithIds.put(R.id.tv_tab_name, 1);
        // This uses the id v_dote, unlike TabDotBinding, which uses v_dot.
        sViewsWithIds.put(R.id.v_dote, 2);
    }
    public TabLabelDotBinding(androidx.databinding.f component, View root) {
        // 3 slots: the root, the tab name, and the dot.
        this(component, root, a(component, root, 3, sIncludes, sViewsWithIds));
    }

    private TabLabelDotBinding(androidx.databinding.f component, View root, Object[] views) {
        // Slot 1 is the name and slot 2 is the dot, matching the id map.
        super(component, root, 0, (TextView) views[1], (View) views[2]);
        this.mRootLayout = (RelativeLayout) views[0];
        this.mRootLayout.setTag(null);
        a(root);
        markDirty();
    }

    @Override
    protected void b() {
        synchronized (this) {
            // Read and cleared atomically with respect to markDirty.
            long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            // Pending until b() clears the initial -1.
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
        // Called outside the lock.
        e();
    }

}
