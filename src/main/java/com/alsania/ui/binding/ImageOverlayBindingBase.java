/*
 * Keeps one ImageView and three plain views, named top, middle and bottom, as public final fields.
 * The protected constructor assigns them after setting up ViewDataBinding with the root.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageOverlayBindingBase extends ViewDataBinding {

    public final ImageView imageView;
    public final View viewTop;
    public final View viewMiddle;
    public final View viewBottom;


    protected ImageOverlayBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView imageView, View viewTop, View viewMiddle, View viewBottom) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.viewTop = viewTop;
        this.viewMiddle = viewMiddle;
        this.viewBottom = viewBottom;
    }

}
