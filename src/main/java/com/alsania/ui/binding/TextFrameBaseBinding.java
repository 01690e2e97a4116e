/*
 * Holds one final reference to a text view, which a subclass passes in after ViewDataBinding's
 * constructor has taken the root and the local field count.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TextFrameBaseBinding extends ViewDataBinding {
    public final TextView textView;
    protected TextFrameBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

}
