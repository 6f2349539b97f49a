/*
 * Posts the username and password to /account/register, using the same body keys as the login
 * request.
 */
package com.mitetra.sdk.core.http.params;

public class RegisterRequest extends MklParams {

    public RegisterRequest(String username, String password) {
        super("/account/register");
        addBodyParameter("username", username);
        addBodyParameter("password", password);
    }
}
