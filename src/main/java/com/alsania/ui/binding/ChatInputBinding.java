/*
 * Abstract data-binding holder that exposes a chat screen's buttons, message input, emoji view,
 * list, layouts, title and cover views as public final fields. Each field is set once in the
 * constructor and never changes. ChatInputBindingImpl finds the views in the layout and passes
 * them in.
 */
package com.alsania.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alsania.view.EmojiView;

public abstract class ChatInputBinding extends ViewDataBinding {
    public final Button cancelButton;

    public final Button imageButton;

    public final Button sendButton;

    public final View dividerView;

    public final EditText messageInput;

    public final EmojiView emojiView;

    public final View llCover;

    public final ListView messageList;

    public final LinearLayout llInput;

    public final LinearLayout llInputAndEmoji;

    public final TextView titleText;

    public final View rootCover;

    /**
     * Views are matched by position. The parameter order (cancel, send, divider, image, and so on)
     * differs from the field order above, so a subclass must pass the views in this order. The
     * local field count goes to ViewDataBinding unchanged.
     */
    protected ChatInputBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                               Button btnCancel, Button btnSend, View dividerLine, Button btnImage,
                               EditText editMessage, EmojiView emojiView, View llCover, ListView listView,
                               LinearLayout llInput, LinearLayout llInputAndEmoji, TextView tvTitle,
                               View viewCover) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = btnCancel;
        this.sendButton = btnSend;
        this.dividerView = dividerLine;
        this.imageButton = btnImage;
        this.messageInput = editMessage;
        this.emojiView = emojiView;
        this.llCover = llCover;
        this.messageList = listView;
        this.llInput = llInput;
        this.llInputAndEmoji = llInputAndEmoji;
        this.titleText = tvTitle;
        this.rootCover = viewCover;
    }
}
