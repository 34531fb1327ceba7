package com.quanenix.sdk.dxbase;

import com.drateria.diii.notify.NotifyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker: one thread that runs the posted tasks in order.
 */
public class TaskScheduler {

    /**
     * A single thread runs the tasks one at a time in posting order, so a task can rely on all
     * tasks posted before it having finished.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void post(Runnable task) {
        executor.execute(task);
    }

    /**
     * The SDK's background work needs its context: without one (SDK not started) it is off.
     */
    public static boolean isDisabled() {
        return NotifyManager.getContext() == null;
    }
}
