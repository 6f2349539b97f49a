package com.mitetra.sdk.core.api;

public final class MklConstants {
    private MklConstants() {
    }

    /** The game's AppsFlyer dev key. */
    public static final String AF_DEV = "MITETRA_AF_DEV_KEY";
}
