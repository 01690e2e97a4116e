package com.galvavik.themeservice.api.resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One message template filled in with a message's parameters: the region it goes to and its
 * fragments in order.
 */
public class ResolvedMessage {

    private MessageRegion region;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public MessageRegion getRegion() {
        return region;
    }

    public void setRegion(MessageRegion region) {
        this.region = region;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * One piece of a message: its type, its value (the text, or the picture's address, or the
     * animation's name), the style it is drawn with, an optional address, and as map entries the
     * template part's other attributes, filled in like the value.
     */
    public static class Fragment extends HashMap<String, Object> {

        private FragmentType type;
        private String value;
        private Map<String, Object> style;
        private String url;

        public FragmentType getType() {
            return type;
        }

        public void setType(FragmentType type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Map<String, Object> getStyle() {
            return style;
        }

        public void setStyle(Map<String, Object> style) {
            this.style = style;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
