package com.privaria.aiii.screen.recorder;

import android.app.Application;
import android.content.Context;

import com.drateria.diii.notify.NotifyManager;

/**
 * The app's Application: keeps the instance for the static accessors.
 */
public class ScreenRecorderApplication extends Application {

    private static ScreenRecorderApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    public static ScreenRecorderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotifyManager.init(this);
    }
}
