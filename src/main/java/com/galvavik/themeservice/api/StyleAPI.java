/*
 * Provider-side contract for style definitions, covering create, fetch one, list all and update,
 * bound by @ServiceAPI to StyleRemoteAPI under module key "Theme".
 */
package com.galvavik.themeservice.api;

import com.galvavik.core.api.annotations.ServiceAPI;
import com.galvavik.themeservice.api.client.StyleRemoteAPI;
import com.galvavik.themeservice.domain.StyleDef;

import java.util.List;

/**
 * 版式类面向服务提供方的API接口
 *
 */
@ServiceAPI(remoteAPI = StyleRemoteAPI.class, moduleKey = "Theme")
public interface StyleAPI {

    public StyleDef createStyleDef(StyleDef styleDef);
    public StyleDef getStyleDef(Long styleId);
    public List<StyleDef> getStyleDefs();
    public StyleDef updateSyleDef(Long styleId, StyleDef styleDef);
}
