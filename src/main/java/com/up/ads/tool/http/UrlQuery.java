/*
 * Collects parameters in insertion order and joins them into a form-encoded query string.
 */
package com.up.ads.tool.http;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters, encoded as "key=value&...".
 */
public class UrlQuery {
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlQuery addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded as UTF-8, so a space becomes "+" and "&"
                // becomes "%26"; a null value is written as nothing, giving "a=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
