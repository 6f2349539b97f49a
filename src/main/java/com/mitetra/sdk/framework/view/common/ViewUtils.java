/*
 * Shorthands for a short toast and for a confirm-only TipsDialog. The two-argument form passes a
 * null title, which TipsDialog hides.
 */
package com.mitetra.sdk.framework.view.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void sdkShowTips(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }

    public static void showTipsConfirm(Activity activity, String content, TipsDialog.TipsConfirmCallback callback) {
        showTipsConfirm(activity, null, content, callback);
    }

    public static void showTipsConfirm(Activity activity, String title, String content, TipsDialog.TipsConfirmCallback callback) {
        new TipsDialog(activity, title, content, callback).show();
    }
}
