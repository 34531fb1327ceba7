package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * Helpers of the multicast live.
 */
public class MultiLiveUtil {
    public static final String ACTION_PANEL_STATE = "com.dravelor.fort.nite.videogame.videorecorder.action.MULTI_LIVE_PANEL_STATE";

    /** Tells the app, by a local broadcast with the extra "shown", that the comment panel came or went. */
    public static void notifyPanelState(boolean shown) {
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(ScreenRecorderApplication.getAppContext())
                .sendBroadcast(new Intent(ACTION_PANEL_STATE).putExtra("shown", shown));
    }
}
