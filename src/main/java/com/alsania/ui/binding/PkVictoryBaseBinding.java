/*
 * Holds final references to eleven views, four ImageViews and seven plain Views. A subclass passes
 * them in once through the protected constructor after ViewDataBinding's setup.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class PkVictoryBaseBinding extends ViewDataBinding {
    /**
     * btnCancel and btnConfirm are typed as plain View, so callers get click handling and
     * visibility but no text methods without a cast.
     */
    public final View btnCancel;
    public final View btnConfirm;
    public final ImageView ivFaceUnityOne;
    public final ImageView ivFaceUnityThree;
    public final ImageView ivFaceUnityTwo;
    public final ImageView ivWinnerChampionAvatar;
    public final View vBg;
    public final View vLowerBg;
    public final View vTrumpet;
    public final View vUpperBg;
    public final View vUpperGlowBg;
    /**
     * ivFaceUnityThree comes before ivFaceUnityTwo here, so a subclass must pass the three face
     * images in the order one, three, two.
     */
    protected PkVictoryBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , View btnCancel
        , View btnConfirm
        , ImageView ivFaceUnityOne
        , ImageView ivFaceUnityThree
        , ImageView ivFaceUnityTwo
        , ImageView ivWinnerChampionAvatar
        , View vBg
        , View vLowerBg
        , View vTrumpet
        , View vUpperBg
        , View vUpperGlowBg
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.ivFaceUnityOne = ivFaceUnityOne;
        this.ivFaceUnityThree = ivFaceUnityThree;
        this.ivFaceUnityTwo = ivFaceUnityTwo;
        this.ivWinnerChampionAvatar = ivWinnerChampionAvatar;
        this.vBg = vBg;
        this.vLowerBg = vLowerBg;
        this.vTrumpet = vTrumpet;
        this.vUpperBg = vUpperBg;
        this.vUpperGlowBg = vUpperGlowBg;
    }

}
