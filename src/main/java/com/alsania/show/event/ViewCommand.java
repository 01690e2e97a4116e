/*
 * Pairs a ViewAction with a VisibilityState that wraps one boolean, which isEnabled returns. Both
 * fields are set only through constructors and have no setters.
 */
package com.alsania.show.event;

public class ViewCommand {
    public enum ViewAction {
        ORIENTATION_SET_VISIBILITY,
        ORIENTATION_CHANGE_IMG,
        THREE_DIMENSION_SET_VISIBILITY,
        THREE_DIMENSION_CHANGE_IMG,
        PK_STATE
    }

    public static class VisibilityState {
        private boolean visible;

        public VisibilityState(boolean visible) {
            this.visible = visible;
        }

        public boolean isEnabled() {
            return visible;
        }
    }

    private ViewAction action;
    private VisibilityState state;

    public ViewCommand(ViewAction action, VisibilityState state) {
        this.action = action;
        this.state = state;
    }

    public ViewAction getAction() {
        return action;
    }

    public VisibilityState getState() {
        return state;
    }
}
