package com.galvavik.themeservice.domain;

import java.util.List;
import java.util.Map;

/**
 * 消息模板定义: the parts a message is made of, in order. Each part is a map with "type"
 * (a FragmentType name), "value" (text in which ${key} stands for a message parameter), and
 * optionally "style" (a style name) and "url".
 */
public class MessageTemplateDef {

    private List<Map<String, Object>> messageParts;

    public List<Map<String, Object>> getMessageParts() {
        return messageParts;
    }

    public void setMessageParts(List<Map<String, Object>> messageParts) {
        this.messageParts = messageParts;
    }
}
