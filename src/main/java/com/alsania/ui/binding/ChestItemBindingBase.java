/*
 * Exposes the nine views of a chest item as public final fields typed as View, ImageView or
 * TextView. The protected constructor sets them once, after ViewDataBinding has been given the
 * root and the count of observed fields.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ChestItemBindingBase extends ViewDataBinding {

    public final View itemBg;
    public final ImageView ivChest;
    public final ImageView ivGift;
    public final TextView tvGiftName;
    public final TextView tvPrice;
    public final TextView tvPriceUnit;
    public final TextView tvTimer;
    public final View vProgressBg;
    public final View vProgressFg;


    /**
     * Parameters are in field-name order, so a subclass must pass each view in its position; for
     * example, tvGiftName comes before tvPrice.
     */
    protected ChestItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View itemBg, ImageView ivChest, ImageView ivGift, TextView tvGiftName, TextView tvPrice
        , TextView tvPriceUnit, TextView tvTimer, View vProgressBg, View vProgressFg) {
        super(bindingComponent, root, localFieldCount);
        this.itemBg = itemBg;
        this.ivChest = ivChest;
        this.ivGift = ivGift;
        this.tvGiftName = tvGiftName;
        this.tvPrice = tvPrice;
        this.tvPriceUnit = tvPriceUnit;
        this.tvTimer = tvTimer;
        this.vProgressBg = vProgressBg;
        this.vProgressFg = vProgressFg;
    }

}
