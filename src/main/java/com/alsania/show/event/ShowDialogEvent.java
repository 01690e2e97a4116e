/*
 * Carries a show-dialog type with a params holder whose only content is an integer code fixed at
 * construction.
 */
package com.alsania.show.event;

public class ShowDialogEvent {

    public static class ShowDialogParams {
        private int code;

        public ShowDialogParams(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ShowDialogType {
        SHOW_DIALOG
    }

    private ShowDialogType type;
    private ShowDialogParams params;

    /**
     * Params is stored as passed, so getParams returns null when null was given.
     */
    public ShowDialogEvent(ShowDialogType type, ShowDialogParams params) {
        this.type = type;
        this.params = params;
    }

    public ShowDialogType getType() {
        return type;
    }

    public ShowDialogParams getParams() {
        return params;
    }
}
