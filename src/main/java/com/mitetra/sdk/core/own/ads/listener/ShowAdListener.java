/*
 * Receives the start, dismiss, finish and click events of a shown ad.
 */
package com.mitetra.sdk.core.own.ads.listener;

public interface ShowAdListener {

    void onStart();

    void onDismiss();

    void onFinish();

    void onClick();
}
