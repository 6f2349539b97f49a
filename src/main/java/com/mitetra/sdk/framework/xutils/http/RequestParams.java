package com.mitetra.sdk.framework.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL of a request and the form fields of its body.
 */
public class RequestParams {
    private final String uri;
    private final Map<String, String> bodyParams = new LinkedHashMap<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }
}
