// Stand-in for TopOn's (AnyThink) ATAdInfo (the real SDK can't be had here): which placement and network served an ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String networkName;

    public ATAdInfo(String placementId, String networkName) {
        this.placementId = placementId;
        this.networkName = networkName;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", networkName=" + networkName + "}";
    }
}
