package com.mitetra.sdk.framework.xutils;

import com.mitetra.sdk.framework.xutils.http.HttpManager;

/**
 * Entry point of the request layer.
 */
public final class x {
    private static final HttpManager HTTP = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }
}
