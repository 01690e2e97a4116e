/*
 * Stand-in for androidx.databinding:databinding-runtime, which Maven Central does not serve (only
 * databinding-common is there, without these classes). Only the members the app calls.
 */
package androidx.databinding;

import android.view.View;

/**
 * Knows which binding class a layout has. The app's mapper is DataBinderMapperImpl in this
 * package, as the data binding compiler writes it.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** For a layout whose root is a merge: the views it added to the parent. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);
}
