/*
 * Exposes an ImageView, a TextView and two plain views as public final fields of a
 * ViewDataBinding. A subclass passes them through the protected constructor, which first gives
 * ViewDataBinding the root and the number of observed fields and then stores each view once.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextItemBindingBase extends ViewDataBinding {

    public final ImageView imageView;
    public final TextView textView;
    public final View viewFirst;
    public final View viewSecond;


    protected ImageTextItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView imageView, TextView textView, View viewFirst, View viewSecond) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.textView = textView;
        this.viewFirst = viewFirst;
        this.viewSecond = viewSecond;
    }

}
