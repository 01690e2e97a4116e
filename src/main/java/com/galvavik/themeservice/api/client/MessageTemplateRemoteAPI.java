/*
 * Message template client built on BaseEntityRemoteAPI: each method builds a synchronous entity
 * request, runs it and unwraps the EntityResultData. Single-item calls put the id into a params
 * map under "id" for the /messagetemplates/{id} path, while create and list use /messagetemplates.
 * Create and update send the definition as JSON. Every method passes 0 as the first argument, and
 * a null result from executeSync becomes a null return.
 */
package com.galvavik.themeservice.api.client;

import com.galvavik.core.api.client.BaseEntityRemoteAPI;
import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.MessageTemplateAPI;
import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息模板类远程API客户端
 *
 */
public class MessageTemplateRemoteAPI extends BaseEntityRemoteAPI<MessageTemplateDef> implements MessageTemplateAPI{

    private static final String STYLE_DEFS_API_URL = "/messagetemplates";
    /**
     * The {id} placeholder matches the "id" key that getMessageTemplateDef and updateSyleDef put
     * in their params maps.
     */
    private static final String SINGLE_STYLE_DEF_API_URL = "/messagetemplates/{id}";


    /**
     * Supplies MessageTemplateDef as the entity type for the generic base class.
     */
    @Override
    protected Class<MessageTemplateDef> getEntityClass() {
        return MessageTemplateDef.class;
    }

    @Override
    public MessageTemplateDef createMessageTemplateDef(MessageTemplateDef messageTemplateDef) {
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                STYLE_DEFS_API_URL,
                null,
                JsonUtil.toJson(messageTemplateDef),
                this);
        // Unchecked cast; with erased generics only the EntityResultData class itself is checked
        // here.
        EntityResultData<MessageTemplateDef> entityResultData =  (EntityResultData<MessageTemplateDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }

    @Override
    public MessageTemplateDef getMessageTemplateDef(Long messageTemplateId) {
        Map<String, String> params = new HashMap<String, String>();
        // The id is turned into text with Long.toString, so id 42 becomes "42"; a null id throws
        // NullPointerException before any request is built.
        params.put("id", messageTemplateId.toString());
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                SINGLE_STYLE_DEF_API_URL,
                params,
                null,
                this);
        EntityResultData<MessageTemplateDef> entityResultData =  (EntityResultData<MessageTemplateDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }

    /**
     * Same collection path as create but with no body; the list comes from getEntities rather than
     * getEntity.
     */
    @Override
    public List<MessageTemplateDef> getMessageTemplateDefs() {
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                STYLE_DEFS_API_URL,
                null,
                null,
                this);
        EntityResultData<MessageTemplateDef> entityResultData =  (EntityResultData<MessageTemplateDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntities();
    }

    @Override
    public MessageTemplateDef updateSyleDef(Long messageTemplateId, MessageTemplateDef messageTemplateDef) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", messageTemplateId.toString());
        // Carries both the id param and the JSON body, combining the inputs of get and create.
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                SINGLE_STYLE_DEF_API_URL,
                params,
                JsonUtil.toJson(messageTemplateDef),
                this);
        EntityResultData<MessageTemplateDef> entityResultData =  (EntityResultData<MessageTemplateDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }
}
