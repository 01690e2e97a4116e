/*
 * Abstract data-binding holder that exposes a gift RecyclerView, its LinearLayout container and
 * four text views as public final fields, each set once from the constructor.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MicroGiftBinding extends ViewDataBinding {
    public final RecyclerView giftList;

    public final LinearLayout microContainer;

    public final TextView selectAllText;

    public final TextView dropMicroText;

    public final TextView microStateText;

    public final TextView profileText;

    /**
     * A subclass passes the views in this positional order; MicroGiftBindingImpl follows it.
     */
    protected MicroGiftBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                               RecyclerView giftList, LinearLayout microContainer, TextView selectAllText,
                               TextView dropMicroText, TextView microStateText, TextView profileText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.giftList = giftList;
        this.microContainer = microContainer;
        this.selectAllText = selectAllText;
        this.dropMicroText = dropMicroText;
        this.microStateText = microStateText;
        this.profileText = profileText;
    }
}
