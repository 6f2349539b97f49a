/*
 * Runs a game's first screen against the SDK. onCreate stores the server URL from the launching
 * Intent, subscribes a printer to the default Bus, shows the login dialog, prepares ads and
 * creates a GooglePay; onDestroy removes the subscription. The URL is stored first because
 * MklParams reads it each time a request is built.
 */
package com.mitetra.example;

import android.app.Activity;
import android.os.Bundle;

import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.core.own.account.login.LoginDialog;
import com.mitetra.sdk.core.own.account.login.LoginListener;
import com.mitetra.sdk.core.own.account.login.UserAccounts;
import com.mitetra.sdk.core.own.ads.AdsManager;
import com.mitetra.sdk.core.own.pay.GooglePay;
import com.mitetra.sdk.framework.xbus.Bus;

/**
 * An example game's first screen: what a game does with the SDK at its start.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Intent extra key for the server base URL; when the extra is absent, getStringExtra yields
     * null and that null is what gets stored.
     */
    public static final String EXTRA_SERVER_URL = "server_url";

    /**
     * Kept in a field so that onDestroy unregisters the very subscriber instance that onCreate
     * registered.
     */
    private final Bus.Subscriber printer = event -> System.out.println("game: bus event " + event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKData.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER_URL));
        Bus.getDefault().register(printer);

        new LoginDialog(this, new LoginListener() {
            @Override
            public void onLoginSuccess(MklResponse response, UserAccounts.UserRecord record) {
                System.out.println("game: logged in as " + record.getUsername() + " (" + response + ")");
            }

            @Override
            public void onGoogleLogin() {
                System.out.println("game: Google login");
            }

            @Override
            public void onFacebookLogin() {
                System.out.println("game: Facebook login");
            }

            @Override
            public void onGuestLogin() {
                System.out.println("game: guest login");
            }
        }).show();

        AdsManager ads = AdsManager.getInstance(this);
        ads.initAdsType(5, "");
        // No pay order id is set on the new MklAdInfo, so toHash hands the preload an empty map.
        ads.preloadAd(this, new MklAdInfo().toHash());

        new GooglePay(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the subscription taken in onCreate before the Activity goes away, so bus events
        // stop printing for a destroyed screen.
        Bus.getDefault().unregister(printer);
        super.onDestroy();
    }
}
