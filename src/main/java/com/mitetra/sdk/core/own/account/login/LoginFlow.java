package com.mitetra.sdk.core.own.account.login;

/**
 * Steps of a login that the game may run before it completes.
 */
public final class LoginFlow {
    private LoginFlow() {
    }

    public interface LoginFlowCallback {
        void onFinish();
    }
}
