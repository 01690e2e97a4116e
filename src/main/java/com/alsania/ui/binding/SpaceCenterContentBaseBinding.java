/*
 * Holds public final references to seven views of one layout, three ImageViews, a FrameLayout and
 * three TextViews, set once by SpaceCenterContentBinding's constructor; callers read the fields
 * directly and ViewDataBinding handles the root and rebinding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SpaceCenterContentBaseBinding extends ViewDataBinding{
    public final ImageView closeImage;
    public final ImageView avatarImage;
    public final TextView titleText;
    public final ImageView iconImage;
    public final FrameLayout contentLayout;
    public final TextView countText;
    public final TextView timerText;
    /**
     * Stores each argument in the same-named field after forwarding component, root and
     * localFieldCount to ViewDataBinding; the subclass passes 0 for localFieldCount.
     */
    protected SpaceCenterContentBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                                           ImageView closeImage, ImageView avatarImage, TextView titleText, ImageView iconImage,
                                           FrameLayout contentLayout, TextView countText, TextView timerText) {
        super(component, root, localFieldCount);
        this.closeImage = closeImage;
        this.avatarImage = avatarImage;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.countText = countText;
        this.timerText = timerText;
    }
}
