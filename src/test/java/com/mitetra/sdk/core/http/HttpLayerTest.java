/*
 * Runs the request layer against a BackendServer started fresh for each test, checking which
 * callbacks run, in what order and on which thread. Recorder logs each callback tagged @main or
 * @other. post pumps the main looper until two calls arrive: the outcome, then onFinished. The
 * cases are a successful register, a login the server refuses, an unreachable server, and an
 * exception thrown from onSuccess.
 */
package com.mitetra.sdk.core.http;

import static com.mitetra.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mitetra.sdk.core.http.params.AccountLoginRequest;
import com.mitetra.sdk.core.http.params.RegisterRequest;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.http.RequestParams;
import com.mitetra.sdk.framework.xutils.x;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private BackendServer backend;

    /** Records each callback with the thread it ran on. */
    private static class Recorder implements Callback.CommonCallback<MklResponse> {
        final List<String> calls = new ArrayList<>();
        MklResponse response;
        Throwable error;

        private void record(String call) {
            // The thread is checked at call time, so a background delivery would show as @other.
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }

        @Override
        public void onSuccess(MklResponse result) {
            response = result;
            record("success");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
            record("error");
        }

        @Override
        public void onCancelled(CancelledException cex) {
            record("cancelled");
        }

        @Override
        public void onFinished() {
            record("finished");
        }
    }

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        // Requests built afterwards go to this test's backend.
        SDKData.setServerUrl(backend.baseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Recorder post(RequestParams params) {
        Recorder recorder = new Recorder();
        x.http().post(params, recorder);
        // Two calls means the outcome and onFinished; waitFor runs the main looper so the handler
        // post is delivered.
        waitFor(() -> recorder.calls.size() == 2);
        return recorder;
    }

    @Test
    public void successGivesTheDataAsTextOnTheMainThread() throws Exception {
        Recorder recorder = post(new RegisterRequest("ann", "pw1"));

        assertEquals(List.of("success@main", "finished@main"), recorder.calls);
        // Code 0 on success; data is JSON text holding the username and a non-empty uid.
        assertEquals(0, recorder.response.code);
        JSONObject data = new JSONObject(recorder.response.data);
        assertEquals("ann", data.getString("username"));
        assertTrue(data.getString("uid").length() > 0);
    }

    @Test
    public void refusalCarriesCodeMessageAndBody() {
        // Registers ann first, so the login below fails on the password rather than on a missing
        // user.
        post(new RegisterRequest("ann", "pw1"));
        Recorder recorder = post(new AccountLoginRequest("ann", "wrong"));

        assertEquals(List.of("error@main", "finished@main"), recorder.calls);
        ApiErrors.ApiException ex = (ApiErrors.ApiException) recorder.error;
        // Code 3 and its message, with the raw reply body kept on the exception.
        assertEquals(3, ex.getCode());
        assertEquals("wrong username or password", ex.getErrorMessage());
        assertTrue(ex.getResponseBody().contains("\"code\":3"));
    }

    @Test
    public void noServerGivesTheIoException() {
        // With the server stopped before the call, the connection fails and send's IOException
        // reaches onError unwrapped.
        backend.stop();
        Recorder recorder = post(new AccountLoginRequest("ann", "pw1"));

        assertEquals(List.of("error@main", "finished@main"), recorder.calls);
        assertTrue(recorder.error instanceof IOException);
    }

    @Test
    public void exceptionInOnSuccessReachesOnError() {
        List<String> calls = new ArrayList<>();
        x.http().post(new RegisterRequest("bob", "pw"), new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse result) {
                throw new IllegalStateException("bad data");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Records the message together with isOnCallback, which must be true because
                // onSuccess threw.
                calls.add(ex.getMessage() + " " + isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                calls.add("finished");
            }
        });
        waitFor(() -> calls.size() == 2);
        assertEquals(List.of("bad data true", "finished"), calls);
    }
}
