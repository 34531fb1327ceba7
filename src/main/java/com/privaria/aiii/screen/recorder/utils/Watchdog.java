package com.privaria.aiii.screen.recorder.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches a step by owner and tag: unless stopped in time, it calls the callback on the main
 * thread; a callback that returns false is watched for another period.
 */
public class Watchdog {
    private static final long TIMEOUT_MS = 60_000;
    private static final Map<String, Handler> watches = new HashMap<>();

    public interface Callback {
        boolean onTimeout();
    }

    public static synchronized void start(Object owner, String tag, Callback callback) {
        // Any earlier watch under the same owner and tag is dropped first, so a restart replaces
        // it instead of leaving two timers running.
        stop(owner, tag);
        Handler handler = new Handler(Looper.getMainLooper());
        watches.put(key(owner, tag), handler);
        handler.postDelayed(() -> {
            synchronized (Watchdog.class) {
                // The entry goes before the callback runs, so a stop() from inside the callback
                // finds nothing, and a restart stores a fresh handler.
                watches.remove(key(owner, tag));
            }
            if (!callback.onTimeout()) {
                start(owner, tag, callback);
            }
        }, TIMEOUT_MS);
    }

    public static synchronized void stop(Object owner, String tag) {
        Handler handler = watches.remove(key(owner, tag));
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static String key(Object owner, String tag) {
        // Owners are told apart by identity hash, not equals(), so equal but distinct owners keep
        // separate watches.
        return System.identityHashCode(owner) + "/" + tag;
    }
}
