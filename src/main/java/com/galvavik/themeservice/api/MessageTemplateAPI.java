/*
 * Provider-side contract for message template definitions, bound by the @ServiceAPI annotation to
 * MessageTemplateRemoteAPI as its remote client under module key "Theme".
 */
package com.galvavik.themeservice.api;

import com.galvavik.core.api.annotations.ServiceAPI;
import com.galvavik.themeservice.api.client.MessageTemplateRemoteAPI;
import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.List;

/**
 * 消息模板类面向服务提供方的API接口
 *
 */
@ServiceAPI(remoteAPI = MessageTemplateRemoteAPI.class, moduleKey = "Theme")
public interface MessageTemplateAPI {

    public MessageTemplateDef createMessageTemplateDef(MessageTemplateDef messageTemplateDef);
    public MessageTemplateDef getMessageTemplateDef(Long messageTemplateId);
    public List<MessageTemplateDef> getMessageTemplateDefs();
    /**
     * Takes the template id and the new definition, and returns the definition the remote client
     * gets back.
     */
    public MessageTemplateDef updateSyleDef(Long messageTemplateId, MessageTemplateDef messageTemplateDef);

}
