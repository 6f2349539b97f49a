package com.mitetra.example;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host for the example: starts the backend stand-in, runs ExampleGameActivity under
 * Robolectric (the Android host here), lets the main looper run while the SDK answers, and
 * prints what came back. Robolectric's JUnit runner provides the Android environment; this
 * asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final Set<String> SDK_TAGS = Set.of("MitetraSDK", "AdMobRewardedAd:", "AppsFlyer", "LOG_TAG");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        BackendServer backend = BackendServer.start(0);
        System.out.println("host: backend stand-in on " + backend.baseUrl());
        Intent start = new Intent().putExtra(ExampleGameActivity.EXTRA_SERVER_URL, backend.baseUrl());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, start).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("host: login dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (SDK_TAGS.contains(item.tag)) System.out.println("sdk: " + item.tag + " " + item.msg);
        }
        backend.stop();
        game.finish();
    }
}
