/*
 * Holds typed, final references to every view of a gift panel, mixing platform widgets with the
 * program's own views such as a banner, a note view, a slide tab and a view pager. A subclass
 * looks the views up once and passes them through the protected constructor. ViewDataBinding
 * receives the root and the local field count first, then each argument is stored in its field and
 * never changes. Callers work with the panel through these fields alone.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.CustomSwitch;
import com.alsania.view.GiftBannerView;
import com.alsania.view.GiftCountAndUserView;
import com.alsania.view.GiftMicroListView;
import com.alsania.view.GiftNoteView;
import com.alsania.view.PagerSlideGiftTab;
import com.alsania.view.RoomGiftViewPager;

/**
 * Abstract: it fixes the field set and the field types, while a subclass decides which found view
 * goes into each field.
 */
public abstract class GiftPanelBaseBinding extends ViewDataBinding {
    public final Button btnGiftChangePDefault;
    public final Button btnGiftCountDefault;
    /**
     * Declared as TextView while its neighbours are Button. Since Button extends TextView, a
     * subclass may pass either, but callers only see the TextView methods.
     */
    public final TextView tvSendBtn;
    public final Button btnSendDefault;
    /**
     * Plain View fields such as this one and vBackpack offer only View methods, like click
     * listeners and visibility, without a cast.
     */
    public final View vGiftRecharge;
    public final View vBackpack;
    public final FrameLayout flGiftPanel;
    public final GiftBannerView giftBannerView;
    public final GiftCountAndUserView giftCountAndUserView;
    public final GiftMicroListView giftMicroListView;
    public final GiftNoteView giftNoteView;
    public final ImageView ivRecharge;
    public final ImageView ivChangeNameDefault;
    public final ImageView ivExpand;
    /**
     * This is the only ConstraintLayout field; the rest are platform widgets or the program's own
     * view classes.
     */
    public final ConstraintLayout clBottom;
    public final LinearLayout llBottomDefault;
    public final LinearLayout llBottomBg;
    public final FrameLayout flGiftWindow;
    public final RoomGiftViewPager nestedViewPager;
    public final PagerSlideGiftTab pagerSlideTab;
    public final RelativeLayout rlBannerMicro;
    public final RelativeLayout rlGiftChangeP;
    public final RelativeLayout rlGiftChangePDefault;
    public final RelativeLayout rlGiftCharge;
    public final RelativeLayout rlGiftCountDefault;
    public final RelativeLayout rlSendBtn;
    public final CustomSwitch switchRunway;
    public final TextView tvGiftCharge;
    public final TextView tvGiftChargeDefault;
    public final TextView tvSendDesc;
    /**
     * Several fields come in pairs where one name ends in Default, such as tvShowGiftMoney and
     * tvShowGiftMoneyDefault. Each member of a pair is a separate view, so setting text or
     * visibility on one leaves the other unchanged.
     */
    public final TextView tvShowGiftMoney;
    public final TextView tvShowGiftMoneyDefault;
    public final TextView tvShowGiftPersonP;
    public final TextView tvShowGiftPersonPDefault;
    public final TextView tvShowGiftCount;
    public final TextView tvShowGiftCountDefault;
    public final View vGiftListBg;
    /**
     * A caller must pass 37 views in exactly this order. Ten are declared TextView and six
     * RelativeLayout, so swapping two of the same type still compiles but binds the wrong view to
     * a field.
     */
    protected GiftPanelBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnGiftChangePDefault
        , Button btnGiftCountDefault
        , TextView tvSendBtn
        , Button btnSendDefault
        , View vGiftRecharge
        , View vBackpack
        , FrameLayout flGiftPanel
        , GiftBannerView giftBannerView
        , GiftCountAndUserView giftCountAndUserView
        , GiftMicroListView giftMicroListView
        , GiftNoteView giftNoteView
        , ImageView ivRecharge
        , ImageView ivChangeNameDefault
        , ImageView ivExpand
        , ConstraintLayout clBottom
        , LinearLayout llBottomDefault
        , LinearLayout llBottomBg
        , FrameLayout flGiftWindow
        , RoomGiftViewPager nestedViewPager
        , PagerSlideGiftTab pagerSlideTab
        , RelativeLayout rlBannerMicro
        , RelativeLayout rlGiftChangeP
        , RelativeLayout rlGiftChangePDefault
        , RelativeLayout rlGiftCharge
        , RelativeLayout rlGiftCountDefault
        , RelativeLayout rlSendBtn
        , CustomSwitch switchRunway
        , TextView tvGiftCharge
        , TextView tvGiftChargeDefault
        , TextView tvSendDesc
        , TextView tvShowGiftMoney
        , TextView tvShowGiftMoneyDefault
        , TextView tvShowGiftPersonP
        , TextView tvShowGiftPersonPDefault
        , TextView tvShowGiftCount
        , TextView tvShowGiftCountDefault
        , View vGiftListBg
        ) {
        // Java requires super to run first. The local field count sizes ViewDataBinding's tracking
        // of observed fields, and the subclass shown passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnGiftChangePDefault = btnGiftChangePDefault;
        this.btnGiftCountDefault = btnGiftCountDefault;
        this.tvSendBtn = tvSendBtn;
        this.btnSendDefault = btnSendDefault;
        this.vGiftRecharge = vGiftRecharge;
        this.vBackpack = vBackpack;
        this.flGiftPanel = flGiftPanel;
        this.giftBannerView = giftBannerView;
        this.giftCountAndUserView = giftCountAndUserView;
        this.giftMicroListView = giftMicroListView;
        this.giftNoteView = giftNoteView;
        this.ivRecharge = ivRecharge;
        this.ivChangeNameDefault = ivChangeNameDefault;
        this.ivExpand = ivExpand;
        this.clBottom = clBottom;
        this.llBottomDefault = llBottomDefault;
        this.llBottomBg = llBottomBg;
        this.flGiftWindow = flGiftWindow;
        this.nestedViewPager = nestedViewPager;
        this.pagerSlideTab = pagerSlideTab;
        this.rlBannerMicro = rlBannerMicro;
        this.rlGiftChangeP = rlGiftChangeP;
        this.rlGiftChangePDefault = rlGiftChangePDefault;
        this.rlGiftCharge = rlGiftCharge;
        this.rlGiftCountDefault = rlGiftCountDefault;
        this.rlSendBtn = rlSendBtn;
        this.switchRunway = switchRunway;
        this.tvGiftCharge = tvGiftCharge;
        this.tvGiftChargeDefault = tvGiftChargeDefault;
        this.tvSendDesc = tvSendDesc;
        this.tvShowGiftMoney = tvShowGiftMoney;
        this.tvShowGiftMoneyDefault = tvShowGiftMoneyDefault;
        this.tvShowGiftPersonP = tvShowGiftPersonP;
        this.tvShowGiftPersonPDefault = tvShowGiftPersonPDefault;
        this.tvShowGiftCount = tvShowGiftCount;
        this.tvShowGiftCountDefault = tvShowGiftCountDefault;
        this.vGiftListBg = vGiftListBg;
    }

}
