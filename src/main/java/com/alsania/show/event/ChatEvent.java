/*
 * Packs a chat event type with an optional ChatParams holder whose constructors each fill a
 * different subset: emoji with tag, user with flag, text alone, or flag alone. Fields that a
 * constructor does not set stay null or false.
 */
package com.alsania.show.event;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.bean.UserBean;

public class ChatEvent {
    public static class ChatParams {
        private UserBean user;
        private boolean flag;
        private String text;
        private EmojiBean emoji;
        private EmojiTagBean tag;

        public ChatParams(EmojiBean emoji, EmojiTagBean tag) {
            this.emoji = emoji;
            this.tag = tag;
        }

        public ChatParams(UserBean user, boolean flag) {
            this.user = user;
            this.flag = flag;
        }

        public ChatParams(String text) {
            this.text = text;
        }

        public ChatParams(boolean flag) {
            this.flag = flag;
        }

        /**
         * Returns the flag that both boolean constructors set; after the emoji or text
         * constructors it is false.
         */
        public boolean isPrivateChat() {
            return flag;
        }

        /**
         * Null unless the holder was built with the String constructor.
         */
        public String getMessage() {
            return text;
        }

        public UserBean getUser() {
            return user;
        }

        public EmojiBean getEmojiBean() {
            return emoji;
        }

        public EmojiTagBean getEmojiTag() {
            return tag;
        }
    }

    public enum ChatEventType {
        INIT,
        APPEND_USER,
        REMIND_SPEAK,
        NORMAL_SPEAK,
        SEND_COMMON_EMOJI,
        SEND_SPECIAL_EMOJI
    }

    private ChatEventType type;
    private ChatParams params;

    /**
     * getParams returns null for events built here.
     */
    public ChatEvent(ChatEventType type) {
        this.type = type;
    }

    public ChatEvent(ChatEventType type, ChatParams params) {
        this.type = type;
        this.params = params;
    }

    public ChatEventType getType() {
        return type;
    }

    public ChatParams getParams() {
        return params;
    }
}
