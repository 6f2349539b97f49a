/*
 * Posts the given fields as body parameters to /ad/finish.
 */
package com.mitetra.sdk.core.http.params;

import java.util.HashMap;

public class FinishParams extends MklParams {

    public FinishParams(HashMap<String, String> fields) {
        super("/ad/finish", fields);
    }
}
