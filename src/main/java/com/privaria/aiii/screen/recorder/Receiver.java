package com.privaria.aiii.screen.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;

/**
 * Receives the broadcasts of the app's notifications; the record and live buttons go to the
 * posted notification provider.
 */
public class Receiver extends BroadcastReceiver {
    private static final String RECORD_ACTIONS = "com.privaria.aiii.screen.recorder.notification.";
    private static final String LIVE_ACTIONS = "com.dravelor.fort.nite.videogame.videorecorder.live.notification.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.startsWith(RECORD_ACTIONS) || action.startsWith(LIVE_ACTIONS)) {
            NotificationProvider provider = NotificationProvider.getPosted();
            if (provider != null) {
                provider.onAction(context, action, intent.getExtras());
            }
        }
    }
}
