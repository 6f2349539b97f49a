/*
 * Posts the purchase JSON, the profile id and the signature to /pay/verify under the body keys
 * purchase, profile_id and signature.
 */
package com.mitetra.sdk.core.http.params;

public class PurchaseVerifyParams extends MklParams {

    public PurchaseVerifyParams(String purchaseJson, String obfuscatedProfileId, String signature) {
        super("/pay/verify");
        addBodyParameter("purchase", purchaseJson);
        addBodyParameter("profile_id", obfuscatedProfileId);
        addBodyParameter("signature", signature);
    }
}
