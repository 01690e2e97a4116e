package com.alsania.show.event;

import com.alsania.show.bean.UserBean;

/**
 * Carries a user event type with a UserParams holder that wraps one user and a mutable handled
 * flag.
 */
public class UserEvent {
    /**
     * handled starts false and is the only field that can change after construction; every
     * receiver holding the same event sees a change to it.
     */
    public static class UserParams {
        private UserBean user;
        private boolean handled;

        public UserParams(UserBean user) {
            this.user = user;
        }

        public UserBean getUser() {
            return user;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean isHandled() {
            return handled;
        }
    }

    public enum UserEventType {
        SHOW_DIALOG,
        GIFT_SELECTED,
        PACK_GIFT_SELECTED,
        CHAT_ACTIVITY_GIFT_SELECTED,
        INIT_GIFT_DATA,
        CHUN_HUANG_BAO_JI,
        HIDE_DIALOG
    }

    private UserEventType type;
    private UserParams params;

    public UserEvent(UserEventType type, UserParams params) {
        this.type = type;
        this.params = params;
    }

    public UserEventType getType() {
        return type;
    }

    public UserParams getParams() {
        return params;
    }
}
