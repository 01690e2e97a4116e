/*
 * Appends key=value pairs to a URL without encoding them, using ? while the URL has none and &
 * after that, so x becomes x?a=1&b=2.
 */
package com.alsania.net.request;

public class UrlBuilder {
    private String url;

    public UrlBuilder(String url) {
        this.url = url;
    }

    public UrlBuilder addParam(String key, Object value) {
        if (url.contains("?")) {
            url = url + "&" + key + "=" + value;
        } else {
            url = url + "?" + key + "=" + value;
        }
        return this;
    }

    public String getUrl() {
        return url;
    }
}
