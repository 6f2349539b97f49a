/*
 * Process-wide list of subscribers, each called with every posted object on the main thread in
 * registration order. A post from another thread is reposted to the main looper and delivered
 * later.
 */
package com.mitetra.sdk.framework.xbus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus: each posted event reaches, on the main thread, the subscribers registered on it.
 */
public class Bus {
    private static final Bus DEFAULT = new Bus();

    /**
     * Copy-on-write, so a subscriber may register or unregister during delivery while the loop
     * keeps iterating the snapshot it started with.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public interface Subscriber {
        void onEvent(Object event);
    }

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void register(Subscriber subscriber) {
        // An equal subscriber is not added twice, so each registered subscriber gets an event
        // once.
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Subscriber subscriber : subscribers) subscriber.onEvent(event);
        } else {
            // The re-entered post runs on the main thread and takes the first branch, after this
            // call has already returned.
            new Handler(Looper.getMainLooper()).post(() -> post(event));
        }
    }
}
