/*
 * Holds final references to the views of a gift item. A subclass resolves the views and passes
 * them to the protected constructor, which stores each one once and never changes it.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GiftItemBaseBinding extends ViewDataBinding {
    public final View itemBg;
    public final ImageView giftIcon;
    public final ImageView tagIcon;
    public final TextView giftCount;
    public final TextView giftName;
    public final TextView giftPrice;
    public final View priceIcon;
    /**
     * Arguments are positional, and the subclass must pass its casts in this order. Two views of
     * the same type, such as the three TextViews, can be swapped and still compile, but they would
     * then bind to the wrong fields.
     */
    protected GiftItemBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , View itemBg
        , ImageView giftIcon
        , ImageView tagIcon
        , TextView giftCount
        , TextView giftName
        , TextView giftPrice
        , View priceIcon
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemBg = itemBg;
        this.giftIcon = giftIcon;
        this.tagIcon = tagIcon;
        this.giftCount = giftCount;
        this.giftName = giftName;
        this.giftPrice = giftPrice;
        this.priceIcon = priceIcon;
    }

}
