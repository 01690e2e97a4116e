/*
 * Abstract data-binding holder for a user card: a ConstraintLayout, background, avatar and frame
 * images, and upper and lower texts, held as public final fields set once. The constructor takes
 * them in the order root layout, background, avatar, frame, lower text, upper text, and a subclass
 * must pass them that way.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class UserCardBinding extends ViewDataBinding {
    public final ImageView avatarImage;

    public final ImageView backgroundImage;

    public final ImageView frameImage;

    public final TextView lowerText;

    public final ConstraintLayout rootLayout;

    public final TextView upperText;

    protected UserCardBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                              ConstraintLayout rootLayout, ImageView backgroundImage, ImageView avatarImage,
                              ImageView frameImage, TextView lowerText, TextView upperText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.backgroundImage = backgroundImage;
        this.avatarImage = avatarImage;
        this.frameImage = frameImage;
        this.lowerText = lowerText;
        this.upperText = upperText;
    }
}
