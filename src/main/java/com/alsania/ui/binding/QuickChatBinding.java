/*
 * Abstract data-binding holder for a quick-chat panel with a close image, a hint text and a
 * RoomInputQuickChatRecyclerView. The constructor sets these public final fields once, in the
 * order it receives them.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.show.view.RoomInputQuickChatRecyclerView;

public abstract class QuickChatBinding extends ViewDataBinding {
    public final ImageView closeImage;

    public final TextView hintText;

    public final RoomInputQuickChatRecyclerView quickChatList;

    protected QuickChatBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                               ImageView closeImage, TextView hintText, RoomInputQuickChatRecyclerView quickChatList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeImage = closeImage;
        this.hintText = hintText;
        this.quickChatList = quickChatList;
    }
}
