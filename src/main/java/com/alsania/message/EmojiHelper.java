/*
 * Builds emoji span support for a context. The constructor fills one EmojiTagBean from the stored
 * emoji JSON through EmojiTagParser, and toSpannable passes text and the edit flag on to the span
 * builder.
 */
package com.alsania.message;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.emoji.EmojiSpanBuilder;

public class EmojiHelper {
    private EmojiSpanBuilder emojiSpans;
    private EmojiTagBean emojiTag;

    public EmojiHelper(Context context) {
        this.emojiSpans = new EmojiSpanBuilder(context);
        this.emojiTag = new EmojiTagBean();
        EmojiTagParser.parseEmojiTags(this.emojiSpans, this.emojiTag);
    }

    public SpannableStringBuilder toSpannable(CharSequence text, boolean edit) {
        return this.emojiSpans.buildSpannable(text, edit);
    }

    public EmojiTagBean getEmojiTag() {
        return this.emojiTag;
    }
}
