/*
 * Inflates the pay layout and sets up its WebView with JavaScript, a plain WebViewClient and the
 * bridge object; setUiBeforeShow then loads the pay URL. The WebView comes from onCreateView, so
 * that must run before setUiBeforeShow. The pay map is stored as given and handed unchanged to
 * onPay; the dialog itself never reads it.
 */
package com.mitetra.sdk.core.own.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetra.sdk.framework.common.ResUtil;
import com.mitetra.sdk.framework.view.dialog.BaseDialog;

import java.util.HashMap;

/**
 * Shows the pay page; the page reaches the callback through the "MklPay" JavaScript interface
 * (pay() and result(boolean)), and the dialog closes with either.
 */
public class PayDialog extends BaseDialog<PayDialog> {
    public static final String JS_INTERFACE = "MklPay";

    public interface PayDialogCallback {
        void onPay(HashMap<String, String> payParams);

        void onResult(boolean result);
    }

    private final String payUrl;
    private final HashMap<String, String> payMap;
    private final PayDialogCallback callback;
    private WebView webView;

    public PayDialog(Activity activity, String payUrl, boolean canceledOnTouchOutside,
                     HashMap<String, String> payMap, PayDialogCallback callback) {
        super(activity, canceledOnTouchOutside);
        this.payUrl = payUrl;
        this.payMap = payMap;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID("pay_dialog", mContext), null);
        webView = view.findViewById(ResUtil.getID("pay_webview", mContext));
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is added before the URL loads, so the page's scripts can see MklPay.
        webView.addJavascriptInterface(new PayJsInterface(), JS_INTERFACE);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        webView.loadUrl(payUrl);
    }

    /**
     * Called by the page on the browser's thread; the callback runs on the main thread.
     */
    private class PayJsInterface {
        /**
         * A Handler on the main looper, used to move each bridge call onto the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void pay() {
            handler.post(() -> {
                // Dismiss runs before the callback, so the dialog is already closed when the game
                // handles the pay request.
                dismiss();
                callback.onPay(payMap);
            });
        }

        @JavascriptInterface
        public void result(boolean success) {
            handler.post(() -> {
                // The boolean from the page goes to onResult unchanged, after the dialog closes.
                dismiss();
                callback.onResult(success);
            });
        }
    }
}
