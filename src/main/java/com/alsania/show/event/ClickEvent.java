/*
 * Pairs a click type with an optional text holder; the empty ClickParams constructor leaves the
 * text null.
 */
package com.alsania.show.event;

public class ClickEvent {
    public static class ClickParams {
        private String text;

        public ClickParams() {
        }

        public ClickParams(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public enum ClickEventType {
        CLICK_58
    }

    private ClickEventType type;
    private ClickParams params;

    /**
     * Params is stored as given, so a null argument makes getParams return null.
     */
    public ClickEvent(ClickEventType type, ClickParams params) {
        this.type = type;
        this.params = params;
    }

    public ClickEventType getType() {
        return type;
    }

    public ClickParams getParams() {
        return params;
    }
}
