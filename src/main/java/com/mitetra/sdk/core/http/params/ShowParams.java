/*
 * Posts the given fields as body parameters to /ad/show.
 */
package com.mitetra.sdk.core.http.params;

import java.util.HashMap;

public class ShowParams extends MklParams {

    public ShowParams(HashMap<String, String> fields) {
        super("/ad/show", fields);
    }
}
