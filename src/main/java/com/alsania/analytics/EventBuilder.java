/*
 * Fluent wrapper that fills a single Event and hands it out from build; each with-method forwards
 * to the matching setter and returns the builder for chaining.
 */
package com.alsania.analytics;

public class EventBuilder {
    private Event event;

    public static EventBuilder create() {
        EventBuilder builder = new EventBuilder();
        builder.event = new Event();
        //默认设置时间戳
        builder.event.setTimestamp(System.currentTimeMillis());
        return builder;
    }

    public EventBuilder withType(EventType type) {
        event.setType(type);
        return this;
    }

    public EventBuilder withCategory(String category) {
        event.setCategory(category);
        return this;
    }

    public EventBuilder withPage(String page) {
        event.setPage(page);
        return this;
    }

    public EventBuilder withAction(String action) {
        event.setAction(action);
        return this;
    }

    public EventBuilder withParam(String key, Object value){
        event.getParams().put(key,value);
        return this;
    }

    /**
     * Returns the same instance, not a copy, so later with-calls on this builder still change an
     * event already built.
     */
    public Event build(){
        return event;
    }
}
