/*
 * Holds final references to a list, its pull-to-refresh container and a title text view. A
 * subclass passes them in, and they are stored once after ViewDataBinding is set up.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.PullToRefreshAnchorView;

public abstract class ListRefreshBaseBinding extends ViewDataBinding {
    /**
     * This binding sets nothing on the list; its adapter and items must come from callers.
     */
    public final ListView listView;
    public final PullToRefreshAnchorView refreshView;
    public final TextView titleView;
    protected ListRefreshBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ListView listView
        , PullToRefreshAnchorView refreshView
        , TextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
        this.refreshView = refreshView;
        this.titleView = titleView;
    }

}
