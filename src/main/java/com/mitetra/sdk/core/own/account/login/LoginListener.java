package com.mitetra.sdk.core.own.account.login;

import com.mitetra.sdk.core.http.MklResponse;

/**
 * What the game hears from the LoginDialog.
 */
public abstract class LoginListener {
    /** Whether the open login is a Google one; the dialog's close reports its cancel by it. */
    public static boolean googleLogin = false;

    /**
     * Runs after a registration, before onLoginSuccess; the callback goes on with the login.
     */
    public void getListener(UserAccounts.UserRecord record, LoginFlow.LoginFlowCallback callback) {
        callback.onFinish();
    }

    public abstract void onLoginSuccess(MklResponse response, UserAccounts.UserRecord record);

    public abstract void onGoogleLogin();

    public abstract void onFacebookLogin();

    public abstract void onGuestLogin();
}
