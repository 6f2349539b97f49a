// Stand-in for ExoPlayer's ExoPlayer (the real library can't be had here): MTRewardedAd only declares a field of it.
package com.google.android.exoplayer2;

public interface ExoPlayer {
}
