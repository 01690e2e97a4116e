/*
 * Stores an emoji-special type and a params holder with an emoji and its tag, all set once by the
 * constructors.
 */
package com.alsania.show.event;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;

public class EmojiSpecialEvent {
    public static class EmojiSpecialParams {
        private EmojiBean emoji;
        private EmojiTagBean tag;

        /**
         * Keeps the references as passed; nothing is copied and null is accepted.
         */
        public EmojiSpecialParams(EmojiBean emoji, EmojiTagBean tag) {
            this.emoji = emoji;
            this.tag = tag;
        }
    }

    public enum EmojiSpecialType {
        SEND_SPECIAL_EMOJI,
    }

    private EmojiSpecialType type;
    private EmojiSpecialParams params;

    public EmojiSpecialEvent(EmojiSpecialType type, EmojiSpecialParams params) {
        this.type = type;
        this.params = params;
    }
}
