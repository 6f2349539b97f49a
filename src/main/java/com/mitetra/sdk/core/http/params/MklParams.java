/*
 * Base for the SDK's requests. The target URL is the stored server URL with the path appended,
 * read once at construction, so a later URL change does not affect params already built.
 */
package com.mitetra.sdk.core.http.params;

import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.xutils.http.RequestParams;

import java.util.Map;

/**
 * Params posted to one path under the server URL setting (SDKData.getServerUrl()).
 */
public class MklParams extends RequestParams {

    public MklParams(String path) {
        super(SDKData.getServerUrl() + path);
    }

    public MklParams(String path, Map<String, String> fields) {
        this(path);
        // Each map entry becomes one body parameter; a null map throws here.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            addBodyParameter(field.getKey(), field.getValue());
        }
    }
}
