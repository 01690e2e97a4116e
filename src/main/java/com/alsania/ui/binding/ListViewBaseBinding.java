/*
 * Holds public final references to a ListView and a divider View, set once through the constructor
 * by ListViewBinding, which passes 0 as localFieldCount to ViewDataBinding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

public abstract class ListViewBaseBinding extends ViewDataBinding{
    public final ListView listView;
    public final View dividerView;
    protected ListViewBaseBinding(androidx.databinding.DataBindingComponent component, View root, int localFieldCount,
                                     ListView listView, View dividerView) {
        super(component, root, localFieldCount);
        this.listView = listView;
        this.dividerView = dividerView;
    }
}
