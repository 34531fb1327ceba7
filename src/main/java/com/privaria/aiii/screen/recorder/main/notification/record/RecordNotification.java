/*
 * Backs the recording notification: it binds to RecorderService, rebuilds the notification
 * whenever the recorder reports a state change, and carries out the action strings that the
 * notification's buttons send. The constructor marks the notification as not dismissed, binds
 * under the tag noti_record and adds a record-state listener. release undoes those steps in
 * reverse and marks it dismissed. Every listener event calls notifyStateChanged, which invokes the
 * callback from setCallback, so the callback must be set first. createNotification reads the
 * recorder's current state and pause support through RecordNotificationBuilder, so it needs the
 * recorder that release clears.
 */
package com.privaria.aiii.screen.recorder.main.notification.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Bundle;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.notification.RecordActions;
import com.privaria.aiii.screen.recorder.main.gif.GifRecordingState;
import com.privaria.aiii.screen.recorder.main.report.RecordEventTracker;
import com.privaria.aiii.screen.recorder.main.status.LiveStatusFlags;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService.RecordStateListener;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatingWindowTracker;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live.FloatingLiveWindow;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox.FloatingToolboxManager;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.eiii.fiii.giii.hiii.iiii.kiii.liii.SCListener;
import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RecordNotification extends NotificationProvider {
    private static final String TAG = "RecNotification";

    private NotificationCallback listener;
    private Context context;
    private RecorderService recorder;

    public RecordNotification(Context context) {
        this.context = context;
        // Resets the dismissed flag that release sets, so a new instance counts as showing.
        PreferenceHelper.setNotificationDismissed(false);
        recorder = RecorderService.getInstance(context);
        // The tag must match the one used in release, or the unbind there won't pair with this
        // bind.
        recorder.bindWithTag("noti_record");
        recorder.addStateListener(recordStateListener);
    }

    /**
     * Collapses the panels, then opens the floating toolbox from the application context unless it
     * is already open; a new SCListener is set on every call, even when the toolbox is already
     * open.
     */
    public static void showToolbox(Context context) {
        RecordNotification.closeStatusBar();
        FloatingToolboxManager fwManager = FloatingToolboxManager.getInstance(ScreenRecorderApplication.getAppContext());
        fwManager.setListener(new SCListener());
        if (fwManager.getState() != FloatingToolboxManager.STATE_OPEN) {
            fwManager.open("window");
        }
    }

    /**
     * Collapses the panels, then flips the floating live window between shown and hidden based on
     * its current isShowing value.
     */
    private void toggleFloatingLive(Context context) {
        RecordNotification.closeStatusBar();
        FloatingLiveWindow floatingLiveWindow = FloatingLiveWindow.getInstance(context);
        if (floatingLiveWindow.isShowing()) {
            floatingLiveWindow.hide();
        } else {
            floatingLiveWindow.show();
        }
    }

    /**
     * Reads the STATUS_BAR_SERVICE name by reflection, fetches that system service from the
     * application context and calls collapsePanels on it through a class looked up by name. Any
     * exception, such as a missing field, class or method, is printed and swallowed, so on such
     * devices the call does nothing.
     */
    public static void closeStatusBar() {
        try {
            Field field = Context.class.getField("STATUS_BAR_SERVICE");
            field.setAccessible(true);
            // The field is static, so the argument given to get is ignored and the service name is
            // returned.
            Object statusBar = ScreenRecorderApplication.getAppContext().getSystemService((String) field.get(String.class));
            Class<?> c = Class.forName("android.app.StatusBarManager");
            if (statusBar != null) {
                Method method = c.getMethod("collapsePanels");
                method.setAccessible(true);
                method.invoke(statusBar);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Notification createNotification() {
        return  RecordNotificationBuilder
                .buildNotification(context,recorder.getState(), recorder.canPause());
    }

    @Override
    public NotificationChannel createChannel() {
        return RecordNotificationBuilder.buildChannel();
    }

    @Override
    public void setCallback(NotificationCallback callback) {
        listener = callback;
    }

    /**
     * Keeps no state of its own, so the rebuild reads the recorder's current state rather than
     * anything from the event.
     */
    private void notifyStateChanged(){
        listener.onUpdate();
    }

    @Override
    public void onAction(Context context, String action, Bundle extra) {
        // application not initialized: hand over to the application instead of handling the action
        if (!ScreenRecorderApplication.isInitialized()) {
            Logger.log(TAG, "start record exceptionally!");
            // isLaunch is true for every action except CLOSE_NOTIFICATION. Example: a tap on
            // START_RECORD before initialization passes true with the source notification, while a
            // tap on exit passes false.
            boolean isLaunch = !"com.privaria.aiii.screen.recorder.notification.CLOSE_NOTIFICATION".equals(action);
            ScreenUtils.collapseStatusBar(ScreenRecorderApplication.getAppContext());
            ((ScreenRecorderApplication) ScreenRecorderApplication.getAppContext()).handleRecorderDied(isLaunch, "notification");
            return;
        }
        // Actions are matched by exact string; an unknown action runs no branch but still triggers
        // the report below.
        RecorderService service = this.recorder;
        if ("com.privaria.aiii.screen.recorder.notification.START_RECORD".equals(action)) {
            startRecord(service);
        } else if("com.privaria.aiii.screen.recorder.notification.PAUSE_RECORD".equals(action)) {
            pauseRecord(service);
        } else if("com.privaria.aiii.screen.recorder.notification.RESUME_RECORD".equals(action)) {
            resumeRecord(service);
        } else if("com.privaria.aiii.screen.recorder.notification.STOP_RECORD".equals(action)) {
            stopRecord(service);
        } else if("com.privaria.aiii.screen.recorder.notification.CLOSE_NOTIFICATION".equals(action)) {
            closeNotification();
        } else if ("com.privaria.aiii.screen.recorder.notification.ENTER_HOME".equals(action)) {
            openHome();
        } else if ("com.privaria.aiii.screen.recorder.notification.OPEN_TOOLBOX".equals(action)) {
            showToolbox(context);
        } else if ("com.privaria.aiii.screen.recorder.notification.LIVE".equals(action)) {
            toggleFloatingLive(context);
        }
        // 关闭通知不上报日志
        if (!"com.privaria.aiii.screen.recorder.notification.CLOSE_NOTIFICATION".equals(action)) {
            ErrorReporter.sendReports();
        }
    }

    private void startRecord(RecorderService service) {
        Logger.log(TAG, "click RECORD to start record");
        // A running live blocks recording with a toast, while the busy flag blocks it silently;
        // only when neither is set does the service start, the panel collapse and the start get
        // tracked.
        if (LiveStatusFlags.isLive) {
            ToastUtils.showToast(R.string.durec_can_not_record_while_live);
            return;
        }
        if (LiveStatusFlags.isBusy) {
            return;
        }
        service.startRecording();
        ScreenUtils.collapseStatusBar(ScreenRecorderApplication.getAppContext());
        RecordActions.start();
        RecordEventTracker.trackStart("notification");
    }

    private void pauseRecord(RecorderService service){
        Logger.log(TAG, "click PAUSE to pause record");
        // Pause and resume call the service without checking the current state; the new buttons
        // appear only once the service fires its listener event.
        service.pauseRecording();
        ScreenUtils.collapseStatusBar(ScreenRecorderApplication.getAppContext());
        RecordActions.trackEvent("record_pause");
    }

    private void resumeRecord(RecorderService service){
        Logger.log(TAG, "click RESUME to resume record");
        service.resumeRecording();
        ScreenUtils.collapseStatusBar(ScreenRecorderApplication.getAppContext());
        RecordActions.trackEvent("record_continue");
    }

    private void stopRecord(RecorderService service){
        Logger.log(TAG, "click STOP to stop record");
        // Stops the service first, then collapses the panel and records the stop under both the
        // floating-window and notification sources.
        service.stopRecording();
        ScreenUtils.collapseStatusBar(ScreenRecorderApplication.getAppContext());
        RecordActions.stop();
        FloatingWindowTracker.trackClose("noti");
        RecordEventTracker.trackStop("notification");
    }

    private void closeNotification(){
        // Exit is refused with a toast and a collapsed panel during GIF recording or a live, and
        // silently while busy; otherwise the application stops the whole recording service.
        if (GifRecordingState.isRecording()) {
            ToastUtils.showToast(R.string.durec_recording_gif_exit);
            ScreenUtils.collapseStatusBar(context);
            return;
        }
        if (LiveStatusFlags.isLive) {
            ToastUtils.showToast(R.string.durec_cannot_exit_live_prompt);
            ScreenUtils.collapseStatusBar(context);
            return;
        }
        if (LiveStatusFlags.isBusy) {
            return;
        }
        ((ScreenRecorderApplication)ScreenRecorderApplication.getAppContext()).stopRecordingService();
        RecordActions.trackEvent("exit");
    }


    private void openHome(){
        // Opens the home screen on its local videos section, then collapses the panel so it is
        // visible.
        HomeActivity.start(context, "localVideos");
        ScreenUtils.collapseStatusBar(context);
        RecordActions.trackHome();
    }

    @Override
    public void release() {
        Logger.log(TAG, "dismiss the notification");
        // The null check lets a second release skip the unbind, while the dismissed flag is still
        // set on every call.
        if (recorder != null) {
            Logger.log(TAG, "unbind service, cancel record.");
            recorder.removeStateListener(recordStateListener);
            recorder.unbindWithTag("noti_record");
            // Clearing the recorder ends this instance's use; createNotification needs it, so
            // nothing should build after release.
            recorder = null;
        }
        PreferenceHelper.setNotificationDismissed(true);
    }

    /**
     * Every recorder event, stop and cancel included, only logs and asks for a rebuild; the stop
     * event's status, path, duration and exception are not passed on.
     */
    private RecordStateListener recordStateListener = new RecordStateListener() {
        @Override
        public void onRecordStart() {
            Logger.log(TAG, "onRecordStart");
            notifyStateChanged();
        }

        @Override
        public void onRecordStop(int status, String videoFilePath, long videoDuration, Exception e) {
            Logger.log(TAG, "onRecordStop");
            notifyStateChanged();
        }

        @Override
        public void onRecordPause() {
            Logger.log(TAG, "onRecordPause");
            notifyStateChanged();
        }

        @Override
        public void onRecordResume() {
            Logger.log(TAG, "onRecordResume");
            notifyStateChanged();
        }

        @Override
        public void onRecordCancel() {
            Logger.log(TAG, "onRecordCancel");
            notifyStateChanged();
        }
    };

}
