/*
 * Reports a backend request's outcome: data on success, message on failure.
 */
package com.mitetra.sdk.core.own.ads.listener;

public interface AdReportCallback {
    void onSuccess(String data);

    void onFail(String error);
}
