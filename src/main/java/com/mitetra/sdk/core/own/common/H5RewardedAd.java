/*
 * Loads a URL into a WebView with JavaScript enabled and, when the page first finishes loading,
 * hands itself to the preload callback. show then places that WebView in a full-screen,
 * non-cancelable dialog with a countdown driven by a main-looper Handler. load must run before
 * show, because show uses the WebView and the count that load sets. Each tick lowers the count
 * once per second and reports onFinish at 0. The close button stops the ticking and reports
 * onDismiss only if the countdown had not finished.
 */
package com.mitetra.sdk.core.own.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitetra.sdk.core.own.ads.listener.PreLoadCallback;
import com.mitetra.sdk.core.own.ads.listener.ShowAdListener;
import com.mitetra.sdk.framework.common.ResUtil;

/**
 * The SDK's own rewarded ad: a web page shown full screen with a countdown and a button for the
 * ad's link. The reward comes when the countdown reaches 0; closing before that dismisses it.
 */
public class H5RewardedAd {
    private final Activity activity;
    /**
     * Posts the ticks on the main thread, which is the thread that owns the views they update.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private PreLoadCallback loadCallback;
    private int remaining;
    /**
     * loaded keeps the preload callback to a single call even if the page reports finishing again.
     * finished decides whether closing counts as a dismissal.
     */
    private boolean loaded, finished;

    public H5RewardedAd(Activity activity) {
        this.activity = activity;
    }

    public void load(Activity activity, String url, int countdown, PreLoadCallback callback) {
        this.loadCallback = callback;
        this.remaining = countdown;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (loaded) return;
                loaded = true;
                loadCallback.onFinish(H5RewardedAd.this);
            }
        });
        webView.loadUrl(url);
    }

    public void show(final ShowAdListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutID("h5_rewarded_ad", activity), null);
        FrameLayout container = view.findViewById(ResUtil.getID("h5_web_container", activity));
        final TextView countdownText = view.findViewById(ResUtil.getID("h5_countdown_tv", activity));
        // Detaches the WebView from any earlier parent, so a later show can add it again without
        // the error Android raises for a view that already has a parent.
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        container.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countdownText.setText(String.valueOf(remaining));

        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                remaining--;
                // The shown value never drops below 0. With a countdown of 0, the first tick makes
                // remaining -1 but still shows 0 and finishes.
                countdownText.setText(String.valueOf(Math.max(remaining, 0)));
                if (remaining > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    finished = true;
                    listener.onFinish();
                }
            }
        };
        // A tap on the action button reports the click to both the show listener and the load
        // callback.
        view.findViewById(ResUtil.getID("h5_action_btn", activity)).setOnClickListener(v -> {
            listener.onClick();
            loadCallback.onClickAd();
        });
        view.findViewById(ResUtil.getID("h5_close_btn", activity)).setOnClickListener(v -> {
            handler.removeCallbacks(tick);
            dialog.dismiss();
            // Closing after the countdown has ended reports nothing more, since onFinish was
            // already sent.
            if (!finished) listener.onDismiss();
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        listener.onStart();
        // The first tick comes one second after show, so a countdown of 3 shows 2, 1, 0 and
        // finishes at about three seconds.
        handler.postDelayed(tick, 1000);
    }
}
