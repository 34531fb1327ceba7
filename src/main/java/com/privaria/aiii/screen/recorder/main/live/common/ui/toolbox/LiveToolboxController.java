package com.privaria.aiii.screen.recorder.main.live.common.ui.toolbox;

import android.content.Context;

import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.data.LiveStatus;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox.FloatingToolboxManager;

/**
 * Carries out the live notification's buttons on the current live session: stop, pause, resume,
 * the comment window toggle and the toolbox.
 */
public class LiveToolboxController {
    private static final String ACTIONS = "com.dravelor.fort.nite.videogame.videorecorder.live.notification.";
    private static LiveToolboxController instance;
    private final Context context;

    private LiveToolboxController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LiveToolboxController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LiveToolboxController(context);
        }
        return instance;
    }

    public void handleAction(String action) {
        MultiCastLiveController controller = (MultiCastLiveController) LiveManager.getCurrent();
        if (controller == null || action == null || !action.startsWith(ACTIONS)) {
            return;
        }
        switch (action.substring(ACTIONS.length())) {
            case "stop":
                LiveManager.clearLive(context);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "comment":
                LiveStatus status = LiveManager.getLiveStatus();
                status.setCommentOpen(!status.isCommentOpen());
                controller.refreshState();
                break;
            case "toolsbox":
                FloatingToolboxManager.getInstance(context).open("live_notification");
                break;
        }
    }
}
