// Stand-in for Unity Ads' IUnityAdsInitializationListener (the real SDK can't be had here).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
