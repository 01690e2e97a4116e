/*
 * Holds a LottieAnimationView, a TextView and a background View as public final fields. The
 * protected constructor stores them right after ViewDataBinding is set up with the root and the
 * observed-field count.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieTextBindingBase extends ViewDataBinding {

    public final LottieAnimationView lottieView;
    public final TextView textView;
    public final View viewBackground;


    protected LottieTextBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , LottieAnimationView lottieView, TextView textView, View viewBackground) {
        super(bindingComponent, root, localFieldCount);
        this.lottieView = lottieView;
        this.textView = textView;
        this.viewBackground = viewBackground;
    }

}
