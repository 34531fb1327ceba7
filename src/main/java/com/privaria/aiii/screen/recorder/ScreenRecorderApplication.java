package com.privaria.aiii.screen.recorder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drateria.diii.notify.NotifyManager;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * The app's Application: keeps the instance for the static accessors and starts and stops the
 * recorder service.
 */
public class ScreenRecorderApplication extends Application {

    private static ScreenRecorderApplication instance;
    private static boolean initialized;

    public static Context getAppContext() {
        return instance;
    }

    public static ScreenRecorderApplication getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotifyManager.init(this);
        initialized = true;
    }

    /** Starts the recorder service, which posts the record notification. */
    public void startRecordingService() {
        startService(new Intent(this, RecorderService.class));
    }

    /** Exit: stops the recorder service and with it the record notification. */
    public void stopRecordingService() {
        stopService(new Intent(this, RecorderService.class));
    }

    /** A recorder action came while the app was not set up: restarts the recorder, or ends it on close. */
    public void handleRecorderDied(boolean isLaunch, String source) {
        Logger.log("ScreenRecorderApplication", "recorder died, action from " + source);
        if (isLaunch) {
            startRecordingService();
        } else {
            stopRecordingService();
        }
    }
}
