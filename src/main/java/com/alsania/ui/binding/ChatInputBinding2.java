/*
 * Abstract data binding base for the chat input layout. It exposes twelve final view references,
 * which a concrete binding such as ChatEmojiInputBinding supplies once through the protected
 * constructor. Nothing here updates the views; rebinding is left to subclasses.
 */
package com.alsania.ui.binding;

import androidx.databinding.ViewDataBinding;

public abstract class ChatInputBinding2 extends ViewDataBinding {


    /**
     * Final, so each reference stays fixed for the binding's lifetime, and callers read the fields
     * directly.
     */
    public final android.widget.Button btnEmoji;
    public final android.view.View divider1;
    public final android.view.View emojiDivider;
    public final android.widget.Button sendMessage;
    public final android.widget.EditText editText;
    public final android.widget.LinearLayout emojiLayout;
    public final android.view.View llInput;
    public final android.widget.ListView messageList;
    public final android.widget.LinearLayout linearLayout1;
    public final android.widget.LinearLayout quickChatLayout;
    public final android.widget.TextView textView1;
    public final android.view.View view1;

    /**
     * Takes the views in a fixed order and assigns each one to the field of the same name.
     */
    protected ChatInputBinding2(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, int localFieldCount
        , android.widget.Button btnEmoji
        , android.view.View divider1
        , android.view.View emojiDivider
        , android.widget.Button sendMessage
        , android.widget.EditText editText
        , android.widget.LinearLayout emojiLayout
        , android.view.View llInput
        , android.widget.ListView messageList
        , android.widget.LinearLayout linearLayout1
        , android.widget.LinearLayout quickChatLayout
        , android.widget.TextView textView1
        , android.view.View view1
    ) {
        // localFieldCount is passed straight to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.btnEmoji = btnEmoji;
        this.divider1 = divider1;
        this.emojiDivider = emojiDivider;
        this.sendMessage = sendMessage;
        this.editText = editText;
        this.emojiLayout = emojiLayout;
        this.llInput = llInput;
        this.messageList = messageList;
        this.linearLayout1 = linearLayout1;
        this.quickChatLayout = quickChatLayout;
        this.textView1 = textView1;
        this.view1 = view1;
    }
    

}
