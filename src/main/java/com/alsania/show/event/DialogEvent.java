package com.alsania.show.event;

/**
 * Carries a dialog action, whose only enum value is dismissal, with no further data.
 */
public class DialogEvent {
    public enum DialogAction {
        DISMISS_DIALOG
    }

    private DialogAction action;

    public DialogEvent(DialogAction action) {
        this.action = action;
    }

    public DialogAction getAction() {
        return action;
    }
}
