/*
 * Passes a live stream's progress and failures on to registered screens. State listeners hear
 * connecting, connected, started and stopped, and error listeners hear a failed server connection
 * and the live finishing. Each notify method walks its own list and makes one callback per
 * listener, on whichever thread called it.
 */
package com.privaria.aiii.screen.recorder.main.live.common.core.state;

import com.privaria.aiii.screen.recorder.main.live.common.core.error.LiveErrorCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stream's progress and errors as the controller reports them to the screens.
 */
public class LiveStateNotifier {

    public interface LiveStateListener {
        void onConnecting();

        void onConnected();

        void onLiveStarted();

        void onLiveStopped();
    }

    public interface LiveErrorListener {
        void onError(LiveErrorCode errorCode, String errorMessage);

        void onNeedMobilePermission();

        void onConnectServerFailed();

        void onMediaFailed(Exception e);

        void onLiveFinished();
    }

    /**
     * Copy-on-write lists let a listener add or remove itself from inside a callback: the loop
     * keeps walking the snapshot taken when it began, so a listener removed during a dispatch may
     * still get that one call.
     */
    final List<LiveStateListener> stateListeners = new CopyOnWriteArrayList<>();
    final List<LiveErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    /**
     * The same listener added twice sits in the list twice and hears each event twice; each remove
     * call takes out only one entry.
     */
    public void addLiveStateListener(LiveStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeLiveStateListener(LiveStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addLiveErrorListener(LiveErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeLiveErrorListener(LiveErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void notifyConnecting() {
        for (LiveStateListener l : stateListeners) {
            l.onConnecting();
        }
    }

    public void notifyConnected() {
        for (LiveStateListener l : stateListeners) {
            l.onConnected();
        }
    }

    public void notifyLiveStarted() {
        for (LiveStateListener l : stateListeners) {
            l.onLiveStarted();
        }
    }

    public void notifyLiveStopped() {
        for (LiveStateListener l : stateListeners) {
            l.onLiveStopped();
        }
    }

    /**
     * Goes only to error listeners; state listeners hear nothing of a failed connection.
     */
    public void notifyConnectServerFailed() {
        for (LiveErrorListener l : errorListeners) {
            l.onConnectServerFailed();
        }
    }

    public void notifyLiveFinished() {
        for (LiveErrorListener l : errorListeners) {
            l.onLiveFinished();
        }
    }
}
