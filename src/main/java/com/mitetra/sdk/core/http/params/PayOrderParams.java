/*
 * Posts the given fields as body parameters to /pay/order.
 */
package com.mitetra.sdk.core.http.params;

import java.util.HashMap;

public class PayOrderParams extends MklParams {

    public PayOrderParams(HashMap<String, String> fields) {
        super("/pay/order", fields);
    }
}
