/*
 * Carries a stream or camera command type, ranging from RTC start and stop to beauty filter
 * choices, with its data held either in a StreamParams holder or in a loose argument array,
 * depending on the constructor. Receivers must know from the type where to look, and the unused
 * place stays null.
 */
package com.alsania.show.event;

public class StreamEvent {
    public static class StreamParams {
        private boolean flag;
        private String text;
        private Object[] args;

        /**
         * A single String argument binds here rather than to the varargs constructor, so args
         * stays null.
         */
        public StreamParams(String text) {
            this.text = text;
        }

        public StreamParams(boolean flag) {
            this.flag = flag;
        }

        public boolean isFlag() {
            return flag;
        }


        /**
         * A call with no arguments binds here and stores an empty array; a lone boolean or String
         * picks the other constructors instead.
         */
        public StreamParams(Object... args) {
            this.args = args;
        }

        public Object[] getArgs() {
            return args;
        }
    }

    public enum StreamEventType {
        SET_PARAMS,
        START_STREAM,
        START_RTC,
        STOP_RTC,
        START_MULTI_RTC,
        STOP_MULTI_RTC,
        SET_MUTE_AUDIO,
        SET_CAMERA_MIRROR,
        TOGGLE_TORCH,
        SWITCH_CAMERA,
        SHOW_MAGIC_PROP,
        HIDE_MAGIC_PROP,
        USE_FACE_UNITY_PROP,
        ERASE_FACE_UNITY_PROP,
        USE_FACE_UNITY_PROP_BY_ANCHOR,
        CHANGE_LAYOUT_TO_PK_MODE,
        CHANGE_LAYOUT_TO_FULL_SCREEN,
        IS_PK_FAILED_STATE,
        BEAUTY_CODE_WHITE,
        BEAUTY_WARM_WHITE,
        BEAUTY_WARM,
        BEAUTY_SU_LIAN,
        BEAUTY_ROUND_EYE,
        BEAUTY_CLEAR,
        BEAUTY_FEN_NEN,
        BEAUTY_RED,
        BEAUTY_SAI,
        BEAUTY_YAN_JU
    }

    private StreamEventType type;
    private StreamParams params;
    private Object[] args;

    public StreamEvent(StreamEventType type) {
        this.type = type;
    }

    /**
     * Passing a StreamParams binds here instead of to the varargs constructor, so args stays null.
     */
    public StreamEvent(StreamEventType type, StreamParams params) {
        this.type = type;
        this.params = params;
    }

    public StreamEvent(StreamEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public StreamEventType getType() {
        return type;
    }

    public StreamParams getParams() {
        return params;
    }

    public Object[] getArgs() {
        return args;
    }
}
