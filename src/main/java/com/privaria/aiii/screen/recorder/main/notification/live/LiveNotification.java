/*
 * Supplies the ongoing notification shown during a live broadcast and passes its button presses on
 * to the live toolbox. The constructor takes the state notifier and live status from LiveManager
 * and registers a state listener. Each ready, started or paused event stores a state code and asks
 * the callback to rebuild. createNotification then hands that code and the current comment flag to
 * LiveNotificationBuilder. setCallback has to run before the first state event, because the
 * listener calls the callback directly, and release unregisters the listener.
 */
package com.privaria.aiii.screen.recorder.main.notification.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Bundle;

import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.data.LiveStatus;
import com.privaria.aiii.screen.recorder.main.live.common.data.state.LiveStateNotifier;
import com.privaria.aiii.screen.recorder.main.live.common.data.state.LiveStateNotifier.LiveStateListener;
import com.privaria.aiii.screen.recorder.main.live.common.ui.toolbox.LiveToolboxController;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

public class LiveNotification extends NotificationProvider {
    private Context context;

    private LiveStateNotifier liveStateNotifier;

    private LiveStatus liveStatus;

    private NotificationCallback listener;

    // 1, 2 and 3 are the states set by the state listener below
    private int liveState = 1;

    public LiveNotification(Context context) {
        this.context = context;
        liveStateNotifier = LiveManager.getStateNotifier();
        liveStateNotifier.addListener(stateListener);
        liveStatus = LiveManager.getLiveStatus();
    }

    @Override
    public Notification createNotification() {
        // The state code is the last value stored by the listener, while the comment flag is read
        // fresh from the live status on every build.
        return LiveNotificationBuilder.buildNotification(context,
                liveState,
                liveStatus.isCommentOpen());
    }

    @Override
    public NotificationChannel createChannel() {
        return LiveNotificationBuilder.buildChannel();
    }

    @Override
    public void onAction(Context context, String action, Bundle bundle) {
        // Collapses the status bar through the stored context, then forwards the action only while
        // LiveManager still returns a state notifier; the toolbox controller is looked up with the
        // context passed in.
        ScreenUtils.collapseStatusBar(this.context);
        if (LiveManager.getStateNotifier() != null) {
            LiveToolboxController.getInstance(context).handleAction(action);
        }
    }

    @Override
    public void setCallback(NotificationCallback callback) {
        listener = callback;
    }

    @Override
    public void release() {
        liveStateNotifier.removeListener(stateListener);
    }

    /**
     * Each handled event overwrites liveState before asking for a rebuild, so the rebuilt
     * notification already sees the new code.
     */
    private LiveStateListener stateListener = new LiveStateListener() {
        @Override
        public void onStateReady() {
            liveState = 1;
            listener.onUpdate();
        }

        @Override
        public void onStateStarted() {
            liveState = 2;
            listener.onUpdate();
        }

        @Override
        public void onStatePaused() {
            liveState = 3;
            listener.onUpdate();
        }

        // A cleared state stores nothing and requests no rebuild, so the notification keeps the
        // last of the three codes until released.
        @Override
        public void onStateCleared() {
        }
    };
}
