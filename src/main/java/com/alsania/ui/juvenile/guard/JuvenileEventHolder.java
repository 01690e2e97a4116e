/*
 * Wraps a single JuvenileEvent value in a holder with no setter, so the value can be passed around
 * as one object.
 */
package com.alsania.ui.juvenile.guard;

public class JuvenileEventHolder {

    public enum  JuvenileEvent {
        FINISH_ACTIVITY, START_TIMER, ALERT_OF_NOT_CONNECT
    }
    private JuvenileEvent action;

    public JuvenileEventHolder(JuvenileEvent action) {
        this.action = action;
    }

    public JuvenileEvent getAction() {
        return action;
    }
}
