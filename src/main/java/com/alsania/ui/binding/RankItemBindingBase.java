/*
 * Holds a rank row's two ImageViews, three TextViews and background view as public final fields.
 * The protected constructor assigns each one exactly once, after ViewDataBinding receives the root
 * and the count of observed fields.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RankItemBindingBase extends ViewDataBinding {

    public final ImageView ivAvatar;
    public final ImageView ivCreditLevel;
    public final TextView tvContribution;
    public final TextView tvNickname;
    public final TextView tvRank;
    public final View vItemBg;


    protected RankItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView ivAvatar, ImageView ivCreditLevel, TextView tvContribution, TextView tvNickname
        , TextView tvRank, View vItemBg) {
        super(bindingComponent, root, localFieldCount);
        this.ivAvatar = ivAvatar;
        this.ivCreditLevel = ivCreditLevel;
        this.tvContribution = tvContribution;
        this.tvNickname = tvNickname;
        this.tvRank = tvRank;
        this.vItemBg = vItemBg;
    }

}
