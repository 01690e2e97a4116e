/*
 * Holds final references to three LottieAnimationViews and one PkWinnerMvpLottieView. A subclass
 * passes them in, and they are stored once after ViewDataBinding's constructor runs.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.alsania.show.utils.pk.view.PkWinnerMvpLottieView;

public abstract class PkWinnerMvpBaseBinding extends ViewDataBinding {
    public final LottieAnimationView lottieLeft;
    public final LottieAnimationView lottieCenter;
    public final LottieAnimationView lottieRight;
    public final PkWinnerMvpLottieView mvpLottie;
    /**
     * The order is left, center, right, then the custom view. The three Lottie parameters share a
     * type, so swapping them compiles and shows up only at runtime.
     */
    protected PkWinnerMvpBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LottieAnimationView lottieLeft
        , LottieAnimationView lottieCenter
        , LottieAnimationView lottieRight
        , PkWinnerMvpLottieView mvpLottie
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lottieLeft = lottieLeft;
        this.lottieCenter = lottieCenter;
        this.lottieRight = lottieRight;
        this.mvpLottie = mvpLottie;
    }

}
