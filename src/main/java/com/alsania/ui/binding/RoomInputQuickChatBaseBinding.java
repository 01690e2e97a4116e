/*
 * Holds public final references to an ImageView, a LinearLayout and a
 * RoomInputQuickChatRecyclerView from one layout, set once by a subclass constructor, while
 * ViewDataBinding keeps the root and handles rebinding.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.alsania.show.view.RoomInputQuickChatRecyclerView;

public abstract class RoomInputQuickChatBaseBinding extends ViewDataBinding {
    public final ImageView iconImage;
    public final LinearLayout quickChatList;
    public final RoomInputQuickChatRecyclerView quickChatRecyclerView;
    /**
     * Parameter names differ from field names: chatQuicklyEdit is stored in iconImage,
     * chatQuicklyList in quickChatList and chatQuicklyListView in quickChatRecyclerView.
     */
    protected RoomInputQuickChatBaseBinding(androidx.databinding.DataBindingComponent component, View root,
                                            int localFieldCount, ImageView chatQuicklyEdit,
                                            LinearLayout chatQuicklyList,
                                            RoomInputQuickChatRecyclerView chatQuicklyListView) {
        super(component, root, localFieldCount);
        this.iconImage = chatQuicklyEdit;
        this.quickChatList = chatQuicklyList;
        this.quickChatRecyclerView = chatQuicklyListView;
    }
}
