package com.mitetra.sdk.core.http.params;

/**
 * Third-party login; kind "1" is Google, "2" is Facebook.
 */
public class ThirdPartyLoginRequest extends MklParams {

    public ThirdPartyLoginRequest(String kind) {
        super("/account/third");
        addBodyParameter("kind", kind);
    }
}
