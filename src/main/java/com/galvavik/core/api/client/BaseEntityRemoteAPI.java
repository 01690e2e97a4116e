/*
 * Gives entity clients a request that parses the reply into an EntityResultData of the client's
 * entity class instead of SyncRequest's plain mapping. SyncEntityRequest is an inner class, so
 * parse asks the client that created it for getEntityClass(). A parse exception is caught by
 * SyncRequest.executeSync, which then returns null.
 */
package com.galvavik.core.api.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvavik.core.api.result.data.EntityResultData;

import java.util.Map;

/**
 * Base of the clients of one entity type T: their calls answer an EntityResultData of T, read
 * from {"entity": {...}} or {"entities": [...]}.
 */
public abstract class BaseEntityRemoteAPI<T> extends BaseRemoteAPI {

    protected abstract Class<T> getEntityClass();

    protected SyncEntityRequest buildSyncEntityRequest(int type, String apiUrl, Map<String, String> params,
                                                       String body, BaseEntityRemoteAPI<T> api) {
        return new SyncEntityRequest(type, apiUrl, params, body, api);
    }

    public class SyncEntityRequest extends SyncRequest {

        public SyncEntityRequest(int type, String apiUrl, Map<String, String> params, String body,
                                 BaseEntityRemoteAPI<T> api) {
            // The parse override below replaces the plain mapping to this class.
            super(type, apiUrl, params, body, api, EntityResultData.class);
        }

        @Override
        protected Object parse(String text) {
            JSONObject json = JSON.parseObject(text);
            EntityResultData<T> data = new EntityResultData<T>();
            Class<T> entityClass = getEntityClass();
            // Either key may be absent; a reply with neither yields both fields null.
            if (json.containsKey("entity")) {
                data.setEntity(json.getObject("entity", entityClass));
            }
            JSONArray entities = json.getJSONArray("entities");
            if (entities != null) {
                // Each array element is converted to the entity class.
                data.setEntities(entities.toJavaList(entityClass));
            }
            return data;
        }
    }
}
