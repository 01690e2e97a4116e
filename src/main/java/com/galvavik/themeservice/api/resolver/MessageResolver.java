package com.galvavik.themeservice.api.resolver;

import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills message templates in with a message's parameters. A template is a list of parts; in a
 * part's value, url and other text attributes each ${key} is replaced by the parameter of that
 * key (an empty text when the message has none), and its "style" names a row of the "styles"
 * table, taken in the requested theme.
 */
public class MessageResolver {

    private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final String DEFAULT_THEME = "default";

    private ResourceProvider resourceProvider;

    public void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * Resolves each template named in message["templates"] with the message's own entries as its
     * parameters. The result has one message per name, in the same order; a name with no template
     * gives a message without region or fragments.
     */
    public List<ResolvedMessage> resolve(Map<String, Object> message, String theme) {
        List<ResolvedMessage> result = new ArrayList<ResolvedMessage>();
        Object names = message.get("templates");
        if (!(names instanceof List)) {
            return result;
        }
        for (Object name : (List<?>) names) {
            Map<String, Object> template = findRow("messageTemplates", String.valueOf(name), null);
            ResolvedMessage resolved = new ResolvedMessage();
            if (template != null) {
                resolved.setRegion(MessageRegion.of(String.valueOf(template.get("region"))));
                Object parts = template.get("messageParts");
                if (parts instanceof List) {
                    addFragments(resolved, (List<?>) parts, message, theme);
                }
            }
            result.add(resolved);
        }
        return result;
    }

    /**
     * Resolves one template definition with the given parameters, its styles in the default
     * theme. Null when the definition has no parts.
     */
    public ResolvedMessage resolve(MessageTemplateDef def, Map<String, Object> parameters) {
        if (def == null || def.getMessageParts() == null) {
            return null;
        }
        ResolvedMessage resolved = new ResolvedMessage();
        addFragments(resolved, def.getMessageParts(), parameters, DEFAULT_THEME);
        return resolved;
    }

    private void addFragments(ResolvedMessage resolved, List<?> parts, Map<String, Object> parameters,
                              String theme) {
        for (Object item : parts) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> part = (Map<?, ?>) item;
            ResolvedMessage.Fragment fragment = new ResolvedMessage.Fragment();
            for (Map.Entry<?, ?> entry : part.entrySet()) {
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof String) {
                    value = fill((String) value, parameters);
                }
                if ("type".equals(key)) {
                    fragment.setType(FragmentType.of(String.valueOf(value)));
                } else if ("value".equals(key)) {
                    fragment.setValue(value == null ? null : String.valueOf(value));
                } else if ("url".equals(key)) {
                    fragment.setUrl(value == null ? null : String.valueOf(value));
                } else if ("style".equals(key)) {
                    Map<String, Object> style = findRow("styles", String.valueOf(value), theme);
                    fragment.setStyle(style == null ? null : new HashMap<String, Object>(style));
                } else {
                    fragment.put(key, value);
                }
            }
            resolved.getFragments().add(fragment);
        }
    }

    private static String fill(String text, Map<String, Object> parameters) {
        Matcher m = PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = parameters == null ? null : parameters.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The row of the table with this name: for a theme, the row of that theme, else the row of
     * the default theme, else the first row of that name.
     */
    private Map<String, Object> findRow(String table, String name, String theme) {
        List<Map<String, Object>> rows = resourceProvider == null ? null : resourceProvider.getResources(table);
        if (rows == null) {
            return null;
        }
        Map<String, Object> first = null;
        Map<String, Object> fallback = null;
        for (Map<String, Object> row : rows) {
            if (row == null || !name.equals(String.valueOf(row.get("name")))) {
                continue;
            }
            Object rowTheme = row.get("theme");
            if (theme == null || theme.equals(rowTheme)) {
                return row;
            }
            if (first == null) {
                first = row;
            }
            if (fallback == null && (rowTheme == null || DEFAULT_THEME.equals(rowTheme))) {
                fallback = row;
            }
        }
        return fallback != null ? fallback : first;
    }
}
