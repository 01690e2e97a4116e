/*
 * A TextView subclass for the text of one chat message that only adds the inflation constructor.
 */
package com.alsania.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 房间聊天列表中一条消息的文字 (含表情、图片与可点击的片段)
 */
public class TalkTextView extends TextView {

    public TalkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
