/*
 * Tells outside views, such as the live notification, which of four session states the live has
 * entered. A view registers with addListener, and each notify method calls the matching callback
 * on every listener, in order of registration, on the caller's thread.
 */
package com.privaria.aiii.screen.recorder.main.live.common.data.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's state as the notification and other outside views see it: ready, started, paused,
 * cleared.
 */
public class LiveStateNotifier {

    public interface LiveStateListener {
        void onStateReady();

        void onStateStarted();

        void onStatePaused();

        void onStateCleared();
    }

    /**
     * Copy-on-write, so a listener may remove itself from inside onStateCleared without breaking
     * the loop that is calling it.
     */
    private final List<LiveStateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LiveStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LiveStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyStarted() {
        for (LiveStateListener listener : listeners) {
            listener.onStateStarted();
        }
    }

    public void notifyPaused() {
        for (LiveStateListener listener : listeners) {
            listener.onStatePaused();
        }
    }

    /**
     * LiveManager.release calls this before it drops the notifier, so this is the listeners' last
     * event for that session.
     */
    public void notifyCleared() {
        for (LiveStateListener listener : listeners) {
            listener.onStateCleared();
        }
    }
}
