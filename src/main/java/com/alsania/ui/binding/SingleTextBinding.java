/*
 * Abstract data-binding holder whose only view is one TextView, kept as a public final field set
 * by the constructor.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {
    public final TextView textView;

    protected SingleTextBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
