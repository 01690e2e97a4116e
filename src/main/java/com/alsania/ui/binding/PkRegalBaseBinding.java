/*
 * Keeps the views of the PK contributor board: one Lottie background, three ranked item views per
 * side and the placeholder views laid out among them. Everything is handed in through the
 * protected constructor and kept in public final fields. The root view and local field count go to
 * ViewDataBinding unchanged.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.alsania.show.utils.pk.view.PkRegalItemView;

/**
 * PK 贡献榜：背景动画、两边各三个贡献者 (1 冠军、2 亚军、3 季军) 与它们之间的占位
 */
public abstract class PkRegalBaseBinding extends ViewDataBinding {
    public final LottieAnimationView lottieRegals;
    /**
     * The placeholders are plain Views, separate from the item views: three for the ally side,
     * three for the enemy side and one in the middle.
     */
    public final View placeholderAlly01;
    public final View placeholderAlly02;
    public final View placeholderAlly03;
    public final View placeholderEnemy01;
    public final View placeholderEnemy02;
    public final View placeholderEnemy03;
    public final View placeholderMiddle;
    /**
     * The suffix is the rank, with 1 being first. All six items share PkRegalItemView, so the
     * constructor's argument order alone decides which rank and side each view lands in.
     */
    public final PkRegalItemView allyRegal1;
    public final PkRegalItemView allyRegal2;
    public final PkRegalItemView allyRegal3;
    public final PkRegalItemView enemyRegal1;
    public final PkRegalItemView enemyRegal2;
    public final PkRegalItemView enemyRegal3;

    protected PkRegalBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LottieAnimationView lottieRegals
        , View placeholderAlly01
        , View placeholderAlly02
        , View placeholderAlly03
        , View placeholderEnemy01
        , View placeholderEnemy02
        , View placeholderEnemy03
        , View placeholderMiddle
        , PkRegalItemView allyRegal1
        , PkRegalItemView allyRegal2
        , PkRegalItemView allyRegal3
        , PkRegalItemView enemyRegal1
        , PkRegalItemView enemyRegal2
        , PkRegalItemView enemyRegal3
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieRegals = lottieRegals;
        this.placeholderAlly01 = placeholderAlly01;
        this.placeholderAlly02 = placeholderAlly02;
        this.placeholderAlly03 = placeholderAlly03;
        this.placeholderEnemy01 = placeholderEnemy01;
        this.placeholderEnemy02 = placeholderEnemy02;
        this.placeholderEnemy03 = placeholderEnemy03;
        this.placeholderMiddle = placeholderMiddle;
        this.allyRegal1 = allyRegal1;
        this.allyRegal2 = allyRegal2;
        this.allyRegal3 = allyRegal3;
        this.enemyRegal1 = enemyRegal1;
        this.enemyRegal2 = enemyRegal2;
        this.enemyRegal3 = enemyRegal3;
    }

}
