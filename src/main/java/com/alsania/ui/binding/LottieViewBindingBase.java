/*
 * Exposes a single LottieAnimationView as a public final field, set in the protected constructor
 * after ViewDataBinding is initialised with the root and the observed-field count.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieViewBindingBase extends ViewDataBinding {

    public final LottieAnimationView lottieView;


    protected LottieViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , LottieAnimationView lottieView) {
        super(bindingComponent, root, localFieldCount);
        this.lottieView = lottieView;
    }

}
