/*
 * Holds public final references to a TextView, tabName, and a View, dotView, set once through the
 * constructor after ViewDataBinding receives the root; TabDotBinding passes 0 for localFieldCount.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TabDotBaseBinding extends ViewDataBinding{
    public final TextView tabName;
    public final View dotView;
    protected TabDotBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                                     TextView tabName, View dotView) {
        super(component, root, localFieldCount);
        this.tabName = tabName;
        this.dotView = dotView;

    }
}
