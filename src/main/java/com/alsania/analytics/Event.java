/*
 * Carries one analytics event as a mutable bean: callers fill category, page, action, type and
 * timestamp (usually through EventBuilder), Tracker.track stamps the user, device and session ids,
 * and Tracker.toJson reads the getters to write one JSON line. Setting a value again before track
 * overwrites it.
 */
package com.alsania.analytics;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private Long userId;
    private String deviceId;
    private String sessionId;
    private String category;
    private String page;
    private String action;
    private EventType type;
    private Long timestamp;
    /**
     * Created per instance and returned directly by getParams, so EventBuilder.withParam writes
     * into this same map; toJson copies its entries under the "params" key.
     */
    private Map<String, Object> params = new HashMap<>();

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCategory() {
        return category;
    }

    public String getPage() {
        return page;
    }

    public String getAction() {
        return action;
    }

    public EventType getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getParams(){
        return params;
    }

    public String getSessionId() {
        return sessionId;
    }
}
