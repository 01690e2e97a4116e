/*
 * Pairs an emoji event type with an EmojiParams holder built either from an emoji and its tag or
 * from text alone; fields the chosen constructor skips stay null.
 */
package com.alsania.show.event;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;

public class EmojiEvent {
    public static class EmojiParams {
        private EmojiBean emoji;
        private EmojiTagBean tag;
        private String text;

        public EmojiParams(EmojiBean emoji, EmojiTagBean tag) {
            this.emoji = emoji;
            this.tag = tag;
        }

        public EmojiParams(String text) {
            this.text = text;
        }


        public EmojiBean getEmoji() {
            return emoji;
        }

        public EmojiTagBean getTag() {
            return tag;
        }

        /**
         * Filled only by the String constructor, so it is null after the emoji constructor, just
         * as getEmoji and getTag are null after the text one.
         */
        public String getText() {
            return text;
        }
    }

    public enum EmojiType {
        SEND_SPECIAL_EMOJI,
        SHOW_ERROR_TOAST
    }

    private EmojiType type;
    private EmojiParams params;

    public EmojiEvent(EmojiType type, EmojiParams params) {
        this.type = type;
        this.params = params;
    }

    public EmojiType getType() {
        return type;
    }

    public EmojiParams getParams() {
        return params;
    }
}
