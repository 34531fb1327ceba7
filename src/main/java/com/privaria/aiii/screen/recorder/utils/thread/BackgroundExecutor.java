package com.privaria.aiii.screen.recorder.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A worker pool for background work and a handler for the main thread.
 */
public class BackgroundExecutor {

    /**
     * A cached pool gives each task an idle or new thread, so tasks run concurrently and in no set
     * order.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /** Runs in the background after the delay. */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Only the delay is timed on the main looper; the runnable itself then runs on a pool
        // thread, never on the main thread.
        MAIN.postDelayed(() -> execute(runnable), delayMillis);
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    /** Runs the runnable on the main thread after the delay, as it may show a window. */
    public static void execute(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }
}
