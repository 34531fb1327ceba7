package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastCreateLiveActivity;
import com.privaria.aiii.screen.recorder.main.notification.record.RecordNotification;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * The floating record button over other apps: a tap starts recording, or stops it while it runs.
 * Its buttons, as the welcome page shows them, open the local videos, the toolbox and the
 * create-live screen.
 */
public class FloatWindowHelper {
    private static FloatWindowHelper instance;

    private final Context context;
    private View view;

    private FloatWindowHelper(Context context) {
        this.context = context;
    }

    /**
     * One helper for the whole app, built on the application context so it holds no activity.
     */
    public static synchronized FloatWindowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show() {
        if (view != null) {
            return;
        }
        // The view is null when the overlay could not be added; show can then be tried again.
        view = ScreenUtils.addOverlay(context, R.layout.durec_float_window_layout);
        if (view != null) {
            view.setOnClickListener(v -> onClick());
            view.findViewById(R.id.durec_float_home).setOnClickListener(v -> HomeActivity.start(context, "localVideos"));
            view.findViewById(R.id.durec_float_toolbox).setOnClickListener(v -> RecordNotification.showToolbox(context));
            view.findViewById(R.id.durec_float_live).setOnClickListener(v -> MultiCastCreateLiveActivity.start(context));
        }
    }

    /** Hidden while a recording runs, when the settings say so. */
    public void setHidden(boolean hidden) {
        // Does nothing when not showing; a later show does not remember the hidden state.
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void onClick() {
        RecorderService recorder = RecorderService.getInstance(context);
        // With no service running, the tap only asks the application to start it.
        if (recorder == null) {
            ((ScreenRecorderApplication) ScreenRecorderApplication.getAppContext()).startRecordingService();
        } else if (recorder.getState() == RecorderService.STATE_READY) {
            recorder.startRecording();
        } else {
            // Requesting, recording and paused all land here; stopRecording ignores a pending
            // request.
            recorder.stopRecording();
        }
    }

    /** Touches are shown while a recording runs or is paused. */
    public boolean isTouchVisible() {
        RecorderService recorder = RecorderService.getInstance(context);
        // Also true during the whole of a pause, not only while frames are recorded.
        return recorder != null && (recorder.getState() == RecorderService.STATE_RECORDING
                || recorder.getState() == RecorderService.STATE_PAUSED);
    }
}
