/*
 * Holds one server-supplied filter entry that Tracker.parseSetting fills from a "rules" JSON array
 * and Tracker.shouldRecord matches against events by category, page and action, compared
 * case-insensitively; the enabled flag of the first match decides whether the event is kept.
 */
package com.alsania.analytics;

public class EventRule {
    private int id;
    private String page;
    private String action;
    private String category;
    private int priority;
    private boolean enabled;

    public String getPage() {
        return page;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
