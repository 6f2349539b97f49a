/*
 * Posts the username and password as body parameters to /account/login under the stored server
 * URL.
 */
package com.mitetra.sdk.core.http.params;

public class AccountLoginRequest extends MklParams {

    public AccountLoginRequest(String username, String password) {
        super("/account/login");
        addBodyParameter("username", username);
        addBodyParameter("password", password);
    }
}
