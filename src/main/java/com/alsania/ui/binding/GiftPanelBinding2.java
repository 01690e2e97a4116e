/*
 * Binds a gift panel layout with a RelativeLayout root into GiftPanelBaseBinding. A static table
 * gives 36 view ids their slots in a 38-entry array, and mapBindings walks the root once to fill
 * it. The root in slot 0 and flGiftPanel in slot 1 have no id entry, so mapBindings finds them by
 * tag. Construction ends by storing this binding on the root and marking it dirty; executeBindings
 * only clears the flags, since no value is written to any view.
 */
package com.alsania.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.ui.R;

public class GiftPanelBinding2 extends GiftPanelBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Values are array slots, not screen order. For example, R.id.tv_show_gift_money goes to
        // slot 10, and the constructor passes bindings[10] as the argument that becomes
        // tvShowGiftMoney. Each value must be unique and above 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_backpack, 2);
        sViewsWithIds.put(R.id.v_gift_list_bg, 3);
        sViewsWithIds.put(R.id.ll_show_gift_window, 4);
        sViewsWithIds.put(R.id.pager_slide_tab, 5);
        sViewsWithIds.put(R.id.nested_view_pager, 6);
        sViewsWithIds.put(R.id.ll_show_gift_downbg, 7);
        sViewsWithIds.put(R.id.ll_show_gift_bottom, 8);
        sViewsWithIds.put(R.id.iv_recharge, 9);
        sViewsWithIds.put(R.id.tv_show_gift_money, 10);
        sViewsWithIds.put(R.id.rl_gift_charge, 11);
        sViewsWithIds.put(R.id.tv_gift_charge, 12);
        sViewsWithIds.put(R.id.btn_gift_recharge, 13);
        sViewsWithIds.put(R.id.tv_send_desc, 14);
        sViewsWithIds.put(R.id.rl_gift_changeP, 15);
        sViewsWithIds.put(R.id.tv_show_gift_personP, 16);
        sViewsWithIds.put(R.id.switch_runway, 17);
        sViewsWithIds.put(R.id.rl_send_btn, 18);
        sViewsWithIds.put(R.id.tv_show_giftcount, 19);
        sViewsWithIds.put(R.id.bt_show_send_bt, 20);
        sViewsWithIds.put(R.id.ll_show_gift_bottom_def, 21);
        sViewsWithIds.put(R.id.iv_show_gift_change_name_def, 22);
        sViewsWithIds.put(R.id.iv_show_gift_expand, 23);
        sViewsWithIds.put(R.id.tv_show_gift_money_def, 24);
        sViewsWithIds.put(R.id.tv_gift_charge_def, 25);
        sViewsWithIds.put(R.id.rl_gift_changeP_def, 26);
        sViewsWithIds.put(R.id.tv_show_gift_personP_def, 27);
        sViewsWithIds.put(R.id.bt_show_gift_changeP_def, 28);
        sViewsWithIds.put(R.id.rl_gift_count_def, 29);
        sViewsWithIds.put(R.id.tv_show_giftcount_def, 30);
        sViewsWithIds.put(R.id.bt_show_giftcount_def, 31);
        sViewsWithIds.put(R.id.bt_show_send_bt_def, 32);
        sViewsWithIds.put(R.id.rl_gift_banner_micro, 33);
        sViewsWithIds.put(R.id.gift_banner_view, 34);
        sViewsWithIds.put(R.id.gift_micro_list_view, 35);
        sViewsWithIds.put(R.id.gift_note_view, 36);
        sViewsWithIds.put(R.id.gift_count_and_user_view, 37);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;
    public GiftPanelBinding2(DataBindingComponent bindingComponent, View root) {
        // The count 38 is the highest slot, 37, plus one; adding an id at slot 38 would need this
        // count raised as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private GiftPanelBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are positional against GiftPanelBaseBinding's parameters: bindings[28] becomes
        // btnGiftChangePDefault, bindings[31] becomes btnGiftCountDefault, and so on. A cast that
        // does not match the inflated view's class throws ClassCastException here, during
        // construction.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[31]
            , (TextView) bindings[20]
            , (android.widget.Button) bindings[32]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (com.alsania.view.GiftBannerView) bindings[34]
            , (com.alsania.view.GiftCountAndUserView) bindings[37]
            , (com.alsania.view.GiftMicroListView) bindings[35]
            , (com.alsania.view.GiftNoteView) bindings[36]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[23]
            , (ConstraintLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[4]
            , (com.alsania.view.RoomGiftViewPager) bindings[6]
            , (com.alsania.view.PagerSlideGiftTab) bindings[5]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[18]
            , (com.alsania.view.CustomSwitch) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[30]
            , (android.view.View) bindings[3]
            );
        // flGiftPanel and the root were located by their binding tags, and those tags are cleared
        // once the views are captured.
        this.flGiftPanel.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so the data binding library can return the same
        // binding for that root later instead of building a new one.
        setRootTag(root);
        // Called last, after every field is set, because the rebind it requests may run
        // executeBindings() against this object.
        markDirty();
    }
    /**
     * All bits dirty until executeBindings() first clears them.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        synchronized(this) {
        // The flags are read and reset in one locked step. A markDirty() from another thread
        // therefore lands either before the reset and is consumed, or after it and leaves a fresh
        // pending flag.
        long dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's flags decide the answer: with sIncludes null there are no child
            // bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is written before requestRebind() so the pending pass sees it.
     */
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
