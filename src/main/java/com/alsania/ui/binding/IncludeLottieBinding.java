/*
 * Abstract data-binding holder for a layout built around a LottieAnimationView. It exposes that
 * view, several images, texts, a RelativeLayout and plain views as public final fields. The
 * constructor sets each field once.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class IncludeLottieBinding extends ViewDataBinding {
    public final ImageView arrowImage;

    public final ImageView avatarImage;

    public final View backgroundView;

    public final ImageView badgeImage;

    public final ImageView closeImage;

    public final View coverView;

    public final ImageView iconImage;

    public final View lineView;

    public final LottieAnimationView lottieView;

    public final TextView nameText;

    public final RelativeLayout rootLayout;

    public final TextView timeText;

    public final TextView titleText;

    /**
     * Views arrive by position, title text first and time text last, in an order that differs from
     * the field order; a subclass must follow it. rootLayout is a field of its own, separate from
     * the _root argument handed to ViewDataBinding.
     */
    protected IncludeLottieBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                   TextView titleText, View backgroundView, View coverView, View lineView,
                                   ImageView iconImage, ImageView closeImage, ImageView arrowImage, ImageView avatarImage,
                                   ImageView badgeImage, LottieAnimationView lottieView, RelativeLayout rootLayout,
                                   TextView nameText, TextView timeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.backgroundView = backgroundView;
        this.coverView = coverView;
        this.lineView = lineView;
        this.iconImage = iconImage;
        this.closeImage = closeImage;
        this.arrowImage = arrowImage;
        this.avatarImage = avatarImage;
        this.badgeImage = badgeImage;
        this.lottieView = lottieView;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.timeText = timeText;
    }
}
