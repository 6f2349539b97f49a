// Stand-in for Unity Ads' UnityAdsShowOptions (the real SDK can't be had here): no options are used.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
