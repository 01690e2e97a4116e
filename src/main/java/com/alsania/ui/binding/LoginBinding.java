/*
 * Binds a single-root layout of 21 views: the static table maps 20 view IDs to slots 1–20,
 * mapBindings fills an Object[] from it, and the private constructor casts each slot into the
 * fields of LoginBaseBinding while keeping slot 0 as the root RelativeLayout. One dirty flag,
 * locked on this, is set by markDirty, read by hasPendingBindings and cleared by executeBindings.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class LoginBinding extends LoginBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1;
    private final RelativeLayout mRootLayout;
    static {
        // Indexes run from 1 to 20 with no gaps, leaving slot 0 for the root view; a new entry
        // needs a free index below the slot count passed to mapBindings.
        sViewsWithIds.put(R.id.rl_content, 1);
        sViewsWithIds.put(R.id.v_icon_close, 2);
        sViewsWithIds.put(R.id.tv_area_code, 3);
        sViewsWithIds.put(R.id.v_area_code_list, 4);
        sViewsWithIds.put(R.id.v_area_code_divider, 5);
        sViewsWithIds.put(R.id.et_phone_number, 6);
        sViewsWithIds.put(R.id.v_line_phone_number, 7);
        sViewsWithIds.put(R.id.et_pin, 8);
        sViewsWithIds.put(R.id.tv_get_pin, 9);
        sViewsWithIds.put(R.id.v_line_pin, 10);
        sViewsWithIds.put(R.id.v_login_pin, 11);
        sViewsWithIds.put(R.id.tv_login_one_key, 12);
        sViewsWithIds.put(R.id.v_icon_wechat, 13);
        sViewsWithIds.put(R.id.v_icon_qq, 14);
        sViewsWithIds.put(R.id.v_icon_sina, 15);
        sViewsWithIds.put(R.id.ll_login_layout, 16);
        sViewsWithIds.put(R.id.v_icon_articles, 17);
        sViewsWithIds.put(R.id.tv_user_agreement, 18);
        sViewsWithIds.put(R.id.tv_privacy_articles, 19);
        sViewsWithIds.put(R.id.tv_login_account, 20);
    }
    public LoginBinding(androidx.databinding.DataBindingComponent component, View root) {
        // 21 is the slot count, covering slots 0 to 20.
        this(component, root, mapBindings(component, root, 21, sIncludes, sViewsWithIds));
    }

    private LoginBinding(androidx.databinding.DataBindingComponent component, View root, Object[] views) {
        // Arguments follow the base constructor's order: slot 6, with ID et_phone_number, becomes
        // the first EditText and slot 8, with ID et_pin, the second, while slot 1 is cast to
        // ConstraintLayout; a view whose type differs from its cast throws ClassCastException.
        super(component, root, 0, (EditText) views[6],
                (EditText) views[8], (LinearLayout) views[16],
                (ConstraintLayout) views[1], (TextView) views[3],
                (TextView) views[9], (TextView) views[20], (TextView) views[12],
                (TextView) views[19], (TextView) views[18], (View) views[5],
                (View) views[4], (View) views[17], (View) views[2],
                (View) views[14], (View) views[15], (View) views[13],
                (View) views[7], (View) views[10], (View) views[11]);

        this.mRootLayout = (RelativeLayout) views[0];
        // Only the root's tag is reset, since all other views were found by ID.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is set, so the flag becomes 1 and a rebind is requested.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        // No bound expressions exist, so a pass just zeroes the flag.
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
