package com.mitetra.sdk.core.api.entity;

import java.util.HashMap;

/**
 * The game's description of one ad request.
 */
public class MklAdInfo {
    private String payOrderId;

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    /**
     * A new map of the set values on each call.
     */
    public HashMap<String, String> toHash() {
        HashMap<String, String> hash = new HashMap<>();
        if (payOrderId != null) hash.put("payOrderId", payOrderId);
        return hash;
    }
}
