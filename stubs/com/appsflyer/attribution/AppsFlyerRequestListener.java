// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener (the real library can't be had here):
// told whether the start request succeeded.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
