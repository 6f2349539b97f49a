/*
 * Sends a request's body fields as a URL-encoded form POST on a pooled daemon thread, parses the
 * reply text with MklResponse.parse, and reports the outcome to the callback on the main thread. A
 * throwable from sending or parsing reaches onError with isOnCallback false. One thrown by
 * onSuccess reaches onError with true. onFinished runs after either path; onCancelled is not
 * called here.
 */
package com.mitetra.sdk.framework.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.framework.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts params as a form on a background thread and calls back on the main thread.
 */
public class HttpManager {
    /**
     * A cached pool creates threads on demand and reuses idle ones. They are daemon threads, so
     * they don't keep the process alive. TestSupport.busy looks for the name mkl-http.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mkl-http");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The result is always an MklResponse. If ResultType is another type, the erased cast fails as
     * a ClassCastException inside the onSuccess call and lands in onError with true.
     */
    @SuppressWarnings("unchecked")
    public <ResultType> void post(final RequestParams params, final Callback.CommonCallback<ResultType> callback) {
        executor.execute(() -> {
            MklResponse response = null;
            Throwable error = null;
            try {
                // A refusal in the reply body comes back as an exception from parse (the tests get
                // an ApiErrors.ApiException), so it reaches onError.
                response = MklResponse.parse(send(params));
            } catch (Throwable t) {
                error = t;
            }
            // Final copies, so the main-thread lambda can capture them.
            final MklResponse result = response;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (failure == null) {
                        try {
                            callback.onSuccess((ResultType) result);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    } else {
                        callback.onError(failure, false);
                    }
                } finally {
                    // In finally, so it also follows onError, even when onError throws.
                    callback.onFinished();
                }
            });
        });
    }

    private static String send(RequestParams params) throws IOException {
        // Fields are joined in insertion order, for example name=ann and pw=a&b become
        // name=ann&pw=a%26b. A null value is sent as an empty field.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : params.getBodyParams().entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            connection.setRequestMethod("POST");
            // 10 s to connect and 15 s per read; a timeout throws an IOException that reaches
            // onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream, so a 4xx or 5xx body is still
            // returned for parsing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body.
            if (in == null) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream body = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = body.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                // Decoded as UTF-8 whatever charset the response declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
