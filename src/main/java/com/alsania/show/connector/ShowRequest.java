package com.alsania.show.connector;

import org.json.JSONObject;

/**
 * Callers subclass this and override onResponse. The payload is sent as text through its
 * toString().
 */
public class ShowRequest {

    public Object payload;

    public ShowRequest(Object payload) {
        this.payload = payload;
    }

    /**
     * Called on the connector's handler thread, with null when no reply arrives or parsing fails.
     */
    public void onResponse(JSONObject json) {
        /* Override to handle response for this request */
    }
}
