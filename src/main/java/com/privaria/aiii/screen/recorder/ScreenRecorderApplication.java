package com.privaria.aiii.screen.recorder;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alvarex.sdk.core.IplSdk;
import com.alvarex.sdk.sender.ReportSender;
import com.bridalor.aiii.RxConfigApp;
import com.dalbera.iiii.device.DebugConfig;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.module.rate.RateDialogLauncher;
import com.drateria.diii.notify.NotifyManager;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;
import com.privaria.aiii.screen.recorder.main.recorder.permission.RequestDrawOverlayPermissionActivity;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * The app's Application: keeps the instance for the static accessors, starts the SDKs (IPL
 * reports, RxConfig remote config) and starts and stops the recorder service.
 */
public class ScreenRecorderApplication extends Application {

    /**
     * Null until onCreate() runs; getAppContext() and getInstance() return it as is.
     */
    private static ScreenRecorderApplication instance;
    /**
     * Becomes true only at the end of onCreate(), once the SDKs are started and the rate receiver
     * is registered.
     */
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
        // Set before anything else so getAppContext() returns this app from here on, including in
        // the rate receiver below.
        instance = this;
        NotifyManager.init(this);
        startSdks();
        // A screen that hands the rate prompt on (the edit-result screen after a share) asks here.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RateDialogLauncher.tryShowRateDialog(getAppContext());
            }
        }, new IntentFilter("com.privaria.aiii.screen.recorder.action.trigger_rate"));
        // Set last, so isInitialized() is never true while setup is half done.
        initialized = true;
    }

    private void startSdks() {
        // Read from the manifest's debuggable flag; the same value sets the debug mode of both
        // SDKs.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        IplSdk.SdkConfig config = new IplSdk.SdkConfig(this);
        config.debugMode = debuggable;
        config.firstActiveTime = getFirstActiveTime();
        config.sign = getPackageName();
        config.env = DebugConfig.environment;
        config.languageCode = getResources().getConfiguration().locale.getLanguage();
        IplSdk.init(config);
        // The report listener is registered only after IplSdk.init() has its config.
        IplSdk.registerListener(ReportSender.ActiveLevel.LEVEL_1);

        RxConfigApp.initialize(new RxConfigApp.Options(this)
                .appCode(getString(R.string.rxconfig_app_code))
                .debuggable(debuggable));
        // Fetches only when RxConfigApp reports that it must, not on every start.
        if (RxConfigApp.mustFetch()) {
            RxConfigApp.fetch();
        }
    }

    /** The time of the app's first start, kept from then on. */
    private long getFirstActiveTime() {
        SharedPreferences prefs = getSharedPreferences("app_state", MODE_PRIVATE);
        long time = prefs.getLong("first_active_time", 0);
        // A missing value reads as 0. Any stored value at or below 0 is replaced by the current
        // time, so the first start's time is written once and returned unchanged after that.
        if (time <= 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong("first_active_time", time).apply();
        }
        return time;
    }

    /** Starts the recorder service, which posts the record notification. */
    public void startRecordingService() {
        startService(new Intent(this, RecorderService.class));
    }

    /** Exit: stops the recorder service and with it the record notification. */
    public void stopRecordingService() {
        stopService(new Intent(this, RecorderService.class));
    }

    /**
     * Shows the floating record button. Without the draw-over-apps permission, a launch asks for it
     * first (from the source), unless no settings screen could be opened for it before.
     */
    public void showFloatingWindow(boolean isLaunch, String source) {
        // With the floating window turned off in preferences, nothing is shown and no permission
        // is requested.
        if (!PreferenceHelper.isFloatWindowEnabled()) {
            return;
        }
        boolean allowed;
        // canDrawOverlays() declares ReflectiveOperationException; if it throws, the permission
        // counts as not granted.
        try {
            allowed = ScreenUtils.canDrawOverlays(this);
        } catch (ReflectiveOperationException e) {
            allowed = false;
        }
        if (allowed) {
            FloatWindowHelper.getInstance(this).show();
        } else if (isLaunch) {
            Bundle bundle = new Bundle();
            bundle.putString("from", source);
            RequestDrawOverlayPermissionActivity.start(this, bundle);
        }
    }

    /** A recorder action came while the app was not set up: restarts the recorder, or ends it on close. */
    public void handleRecorderDied(boolean isLaunch, String source) {
        Logger.log("ScreenRecorderApplication", "recorder died, action from " + source);
        // A launch brings the recorder service back up. Any other action stops it, which also
        // removes the record notification.
        if (isLaunch) {
            startRecordingService();
        } else {
            stopRecordingService();
        }
    }
}
