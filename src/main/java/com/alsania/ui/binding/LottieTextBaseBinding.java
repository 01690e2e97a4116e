/*
 * Holds final references to a LottieAnimationView and a TextView. A subclass resolves both and
 * passes them in, and they are stored once after ViewDataBinding's constructor has run.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieTextBaseBinding extends ViewDataBinding {
    public final LottieAnimationView lottieView;
    public final TextView textView;
    protected LottieTextBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LottieAnimationView lottieView
        , TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieView = lottieView;
        this.textView = textView;
    }

}
