/*
 * Abstract data-binding holder for a recharge dialog. It keeps a background, two payment buttons
 * and a close control as plain View fields, and the constructor sets them once in that order.
 */
package com.alsania.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RechargeDialogBinding extends ViewDataBinding {
    public final View backgroundView;

    public final View alipayButton;

    public final View wechatButton;

    public final View closeButton;

    protected RechargeDialogBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                    View backgroundView, View alipayButton, View wechatButton, View closeButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundView = backgroundView;
        this.alipayButton = alipayButton;
        this.wechatButton = wechatButton;
        this.closeButton = closeButton;
    }
}
