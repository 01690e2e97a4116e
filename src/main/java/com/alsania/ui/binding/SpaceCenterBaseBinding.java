/*
 * Holds final references to a LottieAnimationView and a SpaceCenterContentView. A subclass passes
 * both through the protected constructor, and they are stored once after ViewDataBinding is set
 * up; callers reach the views through these fields.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.alsania.utils.center.SpaceCenterContentView;

public abstract class SpaceCenterBaseBinding extends ViewDataBinding {
    public final LottieAnimationView lottieView;
    public final SpaceCenterContentView spaceCenterContent;
    protected SpaceCenterBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LottieAnimationView lottieView
        , SpaceCenterContentView spaceCenterContent
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieView = lottieView;
        this.spaceCenterContent = spaceCenterContent;
    }

}
