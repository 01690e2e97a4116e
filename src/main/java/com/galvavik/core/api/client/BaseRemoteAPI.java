package com.galvavik.core.api.client;

import java.util.Map;

/**
 * Base of the remote API clients: builds their blocking calls.
 */
public abstract class BaseRemoteAPI {

    protected SyncRequest buildSyncRequest(int type, String apiUrl, Map<String, String> params,
                                           String body, BaseRemoteAPI api, Class<?> resultClass) {
        return new SyncRequest(type, apiUrl, params, body, api, resultClass);
    }
}
