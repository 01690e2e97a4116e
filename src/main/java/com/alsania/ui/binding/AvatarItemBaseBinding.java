/*
 * Holds typed references to five views of one layout as public final fields, filled once by a
 * subclass constructor and read directly by callers, while ViewDataBinding keeps the root view and
 * handles rebinding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AvatarItemBaseBinding extends ViewDataBinding{
    public final ImageView iconImage;
    public final ImageView badgeImage;
    public final TextView nameText;
    public final TextView timeText;
    public final View dividerView;
    /**
     * Passes component, root and localFieldCount to ViewDataBinding unchanged, then stores each
     * view; AvatarItemBinding passes 0 for localFieldCount.
     */
    protected AvatarItemBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                              ImageView iconImage, ImageView badgeImage,
                              TextView nameText, TextView timeText, View dividerView) {
        super(component, root, localFieldCount);
        this.iconImage = iconImage;
        this.badgeImage = badgeImage;
        this.nameText = nameText;
        this.timeText = timeText;
        this.dividerView = dividerView;
    }
}
