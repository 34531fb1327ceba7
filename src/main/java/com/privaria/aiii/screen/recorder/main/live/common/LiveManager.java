package com.privaria.aiii.screen.recorder.main.live.common;

import android.content.Context;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.live.common.data.LiveStatus;
import com.privaria.aiii.screen.recorder.main.live.common.data.state.LiveStateNotifier;
import com.privaria.aiii.screen.recorder.main.live.common.ui.toolbox.LiveToolboxController;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.notification.live.LiveNotification;

/**
 * Holds the one current live session: its type, its config, its controller, its state notifier
 * and its status. getLive prepares a session of the asked type when none of that type is held.
 */
public class LiveManager {

    public enum LiveType {
        MULTICAST,
        TAMAGO,
        RTMP
    }

    private static LiveType liveType;
    private static Object live;
    private static MultiCastLiveController current;
    private static LiveStateNotifier stateNotifier;
    private static LiveStatus liveStatus;

    /**
     * A new session replaces the held one when the type differs or none is held. For every type,
     * the session built is a MultiCastConfig driven by a MultiCastLiveController.
     */
    public static synchronized Object getLive(LiveType type) {
        if (liveType != type || live == null) {
            // Runs before the new fields are set, so the old notifier's listeners hear that it is
            // cleared and the new notifier's listeners do not.
            release(null);
            liveType = type;
            stateNotifier = new LiveStateNotifier();
            liveStatus = new LiveStatus();
            MultiCastConfig config = new MultiCastConfig();
            live = config;
            current = new MultiCastLiveController(config, stateNotifier);
        }
        return live;
    }

    /** The session held, of whichever type, or null. */
    public static synchronized Object getLive() {
        return live;
    }

    public static synchronized Object getCurrent() {
        return current;
    }

    /**
     * After release, liveType and live are null, so this is false for every type.
     */
    public static synchronized boolean isLiveType(LiveType type) {
        return live != null && liveType == type;
    }

    public static synchronized LiveStateNotifier getStateNotifier() {
        return stateNotifier;
    }

    public static synchronized LiveStatus getLiveStatus() {
        return liveStatus;
    }

    /**
     * False once released, and false while a session is held but its controller has not started.
     */
    public static synchronized boolean isLiveRunning() {
        return current != null && current.isStarted();
    }

    /** Drops the session, its notification and its comment panel; its listeners hear that it is cleared. */
    public static synchronized void release(Context context) {
        // Only a live notification is cancelled; a notification posted by another feature stays.
        if (NotificationProvider.getPosted() instanceof LiveNotification) {
            NotificationProvider.cancel(ScreenRecorderApplication.getAppContext());
        }
        if (stateNotifier != null) {
            // Listeners run before the fields are nulled, so during the callback the getters still
            // return the old session.
            stateNotifier.notifyCleared();
        }
        liveType = null;
        live = null;
        current = null;
        stateNotifier = null;
        liveStatus = null;
        // Runs after liveStatus and current are null, so any shown comment panel is hidden and
        // dropped.
        LiveToolboxController.getInstance(ScreenRecorderApplication.getAppContext()).refreshCommentPanel();
    }

    /** Stops a running stream, then drops the session. */
    public static void clearLive(Context context) {
        MultiCastLiveController controller;
        // The controller is read under the lock but stopped outside it, so stop runs without the
        // LiveManager lock held.
        synchronized (LiveManager.class) {
            controller = current;
        }
        if (controller != null && controller.isStarted()) {
            controller.stop();
        }
        // Runs whether or not a stream was started, so the session is always dropped.
        release(context);
    }
}
