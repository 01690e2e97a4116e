/*
 * Style definition client built on BaseEntityRemoteAPI, mirroring the message template client with
 * /styles paths. Each method builds a synchronous entity request with 0 as the first argument and
 * executes it. It then returns the entity, the entity list, or null when executeSync returns null.
 * Lookups and updates put the id under "id" to fill /styles/{id}, and create and update send the
 * StyleDef as JSON.
 */
package com.galvavik.themeservice.api.client;

import com.galvavik.core.api.client.BaseEntityRemoteAPI;
import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.StyleAPI;
import com.galvavik.themeservice.domain.StyleDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版式类远程API客户端
 *
 */
public class StyleRemoteAPI extends BaseEntityRemoteAPI<StyleDef> implements StyleAPI{

    private static final String STYLE_DEFS_API_URL = "/styles";
    /**
     * {id} corresponds to the "id" entry placed in params by getStyleDef and updateSyleDef.
     */
    private static final String SINGLE_STYLE_DEF_API_URL = "/styles/{id}";


    /**
     * Fixes StyleDef as the entity type for the generic base.
     */
    @Override
    protected Class<StyleDef> getEntityClass() {
        return StyleDef.class;
    }

    @Override
    public StyleDef createStyleDef(StyleDef styleDef) {
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                STYLE_DEFS_API_URL,
                null,
                JsonUtil.toJson(styleDef),
                this);
        EntityResultData<StyleDef> entityResultData =  (EntityResultData<StyleDef>) syncRequest.executeSync();
        // A null result yields null rather than an exception, so callers must check the return.
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }

    @Override
    public StyleDef getStyleDef(Long styleId) {
        Map<String, String> params = new HashMap<String, String>();
        // A null styleId throws NullPointerException here, before any request is built.
        params.put("id", styleId.toString());
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                SINGLE_STYLE_DEF_API_URL,
                params,
                null,
                this);
        EntityResultData<StyleDef> entityResultData =  (EntityResultData<StyleDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }

    @Override
    public List<StyleDef> getStyleDefs() {
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                STYLE_DEFS_API_URL,
                null,
                null,
                this);
        EntityResultData<StyleDef> entityResultData =  (EntityResultData<StyleDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        // Returns the list part of the result, whereas the single-entity methods use getEntity.
        return entityResultData.getEntities();
    }

    @Override
    public StyleDef updateSyleDef(Long styleId, StyleDef styleDef) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", styleId.toString());
        // Sends both the id param and the JSON body.
        SyncEntityRequest syncRequest = buildSyncEntityRequest(0,
                SINGLE_STYLE_DEF_API_URL,
                params,
                JsonUtil.toJson(styleDef),
                this);
        EntityResultData<StyleDef> entityResultData =  (EntityResultData<StyleDef>) syncRequest.executeSync();
        if (entityResultData == null){
            return null;
        }
        return entityResultData.getEntity();
    }
}
