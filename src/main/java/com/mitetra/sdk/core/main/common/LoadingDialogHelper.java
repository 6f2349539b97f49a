/*
 * Keeps at most one non-cancelable progress dialog in a static field. Showing a new one first
 * dismisses the previous one, and hiding does nothing when none is shown.
 */
package com.mitetra.sdk.core.main.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog at a time.
 */
public final class LoadingDialogHelper {
    private static ProgressDialog loadingDialog;

    private LoadingDialogHelper() {
    }

    public static void showLoading(Activity activity) {
        hideLoading();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes repeated hideLoading calls harmless and lets the old dialog
            // be released.
            loadingDialog = null;
        }
    }
}
