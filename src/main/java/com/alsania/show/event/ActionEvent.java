/*
 * Carries a typed action through the app as a single object: an ActionType plus either an
 * ActionParams holder or a loose argument array, depending on which constructor built it. Nothing
 * is validated, so receivers must know from the type whether to read getParams or getArgs; the
 * other one stays null.
 */
package com.alsania.show.event;

import com.alsania.show.connector.ShowRequest;

public class ActionEvent {
    /**
     * Each constructor fills only its own fields and the rest keep null, 0 or false, so getCode on
     * an instance built from a flag alone returns 0.
     */
    public static class ActionParams {
        private ShowRequest payload;
        private int code;
        private int extra;
        private boolean flag;

        public ActionParams() {
        }

        public ActionParams(ShowRequest payload) {
            this.payload = payload;
        }

        public ActionParams(int code) {
            this.code = code;
        }

        public ActionParams(int code, int extra) {
            this.code = code;
            this.extra = extra;
        }

        public ActionParams(boolean flag) {
            this.flag = flag;
        }


        public ShowRequest getPayload() {
            return payload;
        }

        public int getCode() {
            return code;
        }

        public int getExtra() {
            return extra;
        }

        public boolean isFlag() {
            return flag;
        }
    }

    public enum ActionType {
        SEND_IQ,
        CHANGE_POSTER_STATE,
        SEND_PRIVILEGE_REQUEST,
        CHANGE_PLAYER_ORIENTATION,
        CHANGE_PLAYER_3D,
        RELATION_CHANGE_STATE,
        SOFT_INPUT,
        UPDATE_MONEY,
        SHOW_BEAUTY_SETTING,
        ENTER_ROOM,
        SEND_START_OF,
        FOLLOW,
        UPDATE_PK_MESSAGE_DOT_STATUS,
        SHOW_DIALOG,
        DISMISS_DIALOG,
        HIDE_BOTTOM,
        SHOW_BOTTOM,
        MSTATUS,
        INVITE_LIAN_MAI,
        MICRO_SPEAKING,
        MICRO_SILENT,
        AUDIO_REPLAY,
        CHANGE_USER_IDENTITY,
        SHOW_RED_PACKET_DIALOG,

        DISSMISS_WEBVIEW_DIALOG,
        RESUME_MINIMIZED_GAME,
        ON_GAME_CLOSED,
        SHOW_GIFT_DIALOG,
        SHOW_PACK_DIALOG,
        SHOW_GIFT_TIP
    }

    private ActionType type;
    private ActionParams params;
    private Object[] args;

    /**
     * Both params and args stay null here, because a call with only a type binds to this
     * constructor rather than to the varargs one.
     */
    public ActionEvent(ActionType type) {
        this.type = type;
    }

    /**
     * A call passing an ActionParams resolves here rather than to the varargs constructor, so args
     * stays null.
     */
    public ActionEvent(ActionType type,ActionParams params) {
        this.type = type;
        this.params = params;
    }

    public ActionEvent(ActionType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public ActionType getType() {
        return type;
    }

    public ActionParams getParams() {
        return params;
    }

    public Object[] getArgs() {
        return args;
    }
}
