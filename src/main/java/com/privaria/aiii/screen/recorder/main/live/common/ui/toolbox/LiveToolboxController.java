/*
 * Turns action strings from the live notification into calls on the current multicast controller
 * and LiveManager, and owns the floating comment panel. handleAction drops any action without the
 * shared prefix, or any action when no controller is held, and then dispatches on the suffix.
 * refreshCommentPanel is called both here and from LiveManager.release, and shows or hides the
 * panel to match whether a live runs with comments open.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.toolbox;

import android.content.Context;

import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.data.LiveStatus;
import com.privaria.aiii.screen.recorder.main.live.common.ui.panel.BaseLivePanel;
import com.privaria.aiii.screen.recorder.main.live.common.ui.panel.MultiPlatformHistoricalPanel;
import com.privaria.aiii.screen.recorder.main.live.common.ui.panel.SinglePlatformHistoricalPanel;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox.FloatingToolboxManager;

/**
 * Carries out the live notification's buttons on the current live session: stop, pause, resume,
 * the comment window toggle and the toolbox. It keeps the floating comment panel shown while a live
 * runs with its comment window open.
 */
public class LiveToolboxController {
    private static final String ACTIONS = "com.dravelor.fort.nite.videogame.videorecorder.live.notification.";
    private static LiveToolboxController instance;
    private final Context context;
    /**
     * Static rather than per instance, so a shown panel survives getInstance replacing the
     * instance and is still hidden by the next refresh.
     */
    private static BaseLivePanel commentPanel;

    private LiveToolboxController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LiveToolboxController getInstance(Context context) {
        // A new instance is made when the caller's application context differs from the stored
        // one; otherwise every caller shares one.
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
        // Unknown suffixes fall through the switch and do nothing.
        switch (action.substring(ACTIONS.length())) {
            case "stop":
                // clearLive stops the stream and releases the session; release then refreshes the
                // comment panel, which hides it.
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
                // Flips the stored flag, then refreshCommentPanel shows or hides the panel to
                // match.
                status.setCommentOpen(!status.isCommentOpen());
                refreshCommentPanel();
                controller.refreshState();
                break;
            case "toolsbox":
                FloatingToolboxManager.getInstance(context).open("live_notification");
                break;
        }
    }

    /** The panel of several platforms when more than one is live, else the one-platform panel. */
    public void refreshCommentPanel() {
        LiveStatus status = LiveManager.getLiveStatus();
        // Example: the live is running and comments are open with no panel held, so one is made.
        // After a stop, isLiveRunning is false, so the held panel is hidden and dropped.
        boolean open = LiveManager.isLiveRunning() && status != null && status.isCommentOpen();
        if (open && commentPanel == null) {
            MultiCastConfig config = (MultiCastConfig) LiveManager.getLive();
            int platforms = 0;
            // Counts how many of the ids 1, 2 and 4 the config reports as selected. With 1 and 4
            // selected the count is 2, which picks the panel for several platforms.
            for (int platform : new int[]{1, 2, 4}) {
                platforms += config.isSelected(platform) ? 1 : 0;
            }
            commentPanel = platforms > 1 ? new MultiPlatformHistoricalPanel(context, config.liveInfo)
                    : new SinglePlatformHistoricalPanel(context);
            commentPanel.show();
        } else if (!open && commentPanel != null) {
            commentPanel.hide();
            commentPanel = null;
        }
    }
}
