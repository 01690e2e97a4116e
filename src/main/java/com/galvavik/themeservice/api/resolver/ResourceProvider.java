package com.galvavik.themeservice.api.resolver;

import java.util.List;
import java.util.Map;

/**
 * Gives the resolver the rows of a resource table: "messageTemplates" (name, region,
 * messageParts) and "styles" (name, theme and the style's attributes).
 */
public interface ResourceProvider {

    /**
     * The rows of the named table, or null when there is no such table.
     */
    List<Map<String, Object>> getResources(String name);
}
