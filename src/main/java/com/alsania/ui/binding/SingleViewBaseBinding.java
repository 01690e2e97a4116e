/*
 * Holds one public final View reference, contentView, set by SingleViewBinding's constructor after
 * ViewDataBinding receives the root and a localFieldCount of 0.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SingleViewBaseBinding extends ViewDataBinding{
    public final View contentView;
    protected SingleViewBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                                     View contentView) {
        super(component, root, localFieldCount);
        this.contentView = contentView;
    }
}
