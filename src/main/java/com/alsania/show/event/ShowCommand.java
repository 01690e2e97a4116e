/*
 * Describes a command as an Action plus an optional Payload; the one-argument constructor leaves
 * the payload null. Payload has three constructors that each fill only one of its fields, so the
 * getters for the other two return 0, null or false. None of the fields has a setter.
 */
package com.alsania.show.event;

public class ShowCommand {

    public enum Action {
        SET_LIVE_STATUS,
        INIT_AND_PLAY,
        SET_LIVE_STATUS_AND_GET_MEDIA,
        GET_ALBUM,
        REFRESH_VIDEO,
        REFRESH_3D_VIDEO,
        ROTATE_VIDEO,
        VIDEO_COME_BACK,
        COME_BACK_FROM_SHARE,
        INITPLAYER,
        START_PK,
        STOP_PK
    }

    public static class Payload {
        private int code;
        private String text;
        private boolean enabled;

        public Payload(int code) { this.code = code; }

        public Payload(int code, String text) { this.code = code; this.text = text; }

        public Payload(boolean enabled) { this.enabled = enabled; }

        public int getLiveStatus() { return code; }

        public String getMediaUrl() { return text; }

        public boolean isFullScreen() { return enabled; }
    }

    private Action action;
    private Payload payload;

    public ShowCommand(Action action) {
        this.action = action;
    }

    public ShowCommand(Action action, Payload payload) {
        this.action = action;
        this.payload = payload;
    }

    public Action getAction() {
        return action;
    }

    public Payload getPayload() {
        return payload;
    }
}
