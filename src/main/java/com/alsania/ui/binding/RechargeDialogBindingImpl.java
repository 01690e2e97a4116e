/*
 * Fills RechargeDialogBinding from an inflated dialog layout with a ConstraintLayout root. The
 * static table assigns four view ids to slots 1 to 4. mapBindings finds them into a five-slot
 * array, with the root at slot 0, and the constructor passes slots 1 to 4 straight through. No
 * expressions are bound, so the flags only record a pending rebind.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class RechargeDialogBindingImpl extends RechargeDialogBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.v_bg, 1);
        viewsWithIds.put(R.id.recharge_button_alipay, 2);
        viewsWithIds.put(R.id.recharge_button_wechat, 3);
        viewsWithIds.put(R.id.v_close, 4);
    }

    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1L;

    public RechargeDialogBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, includes, viewsWithIds));
    }

    private RechargeDialogBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 goes to backgroundView, 2 to alipayButton and 3 to wechatButton, so each field
        // receives the view its name suggests.
        super(bindingComponent, view, 0, (View) bindings[1], (View) bindings[2], (View) bindings[3], (View) bindings[4]);
        // Slot 4 (v_close) becomes closeButton. Slot 0 is the root: its plain tag is cleared, and
        // setRootTag then attaches this binding to it.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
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

    public void invalidateAll() {
        // Setting the flag to 1 and calling requestRebind schedules one more executeBindings pass,
        // which clears it.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
