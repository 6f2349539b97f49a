/*
 * Posts the given fields as body parameters to /ad/preload.
 */
package com.mitetra.sdk.core.http.params;

import java.util.HashMap;

public class PreloadParams extends MklParams {

    public PreloadParams(HashMap<String, String> fields) {
        super("/ad/preload", fields);
    }
}
