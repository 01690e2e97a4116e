/*
 * Exposes the close view and the X5WebView as public final fields. The protected constructor
 * stores them after ViewDataBinding is set up with the root and the observed-field count.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.X5WebView;

public abstract class WebViewBindingBase extends ViewDataBinding {

    public final View vClose;
    public final X5WebView webView;


    protected WebViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View vClose, X5WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.vClose = vClose;
        this.webView = webView;
    }

}
