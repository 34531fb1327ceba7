/*
 * Turns a recorder state code and a pause-support flag into the recording notification and its
 * channel. buildNotification rejects any state other than paused, recording or ready, sets the
 * title, icons, priority and ongoing flag, and attaches two custom layouts. The collapsed one is a
 * button row from buildRemoteViews, and the expanded one from buildExpandedViews also carries
 * status text from fillStatusText. Both layouts pick the same buttons for a state. Each button is
 * made by buildActionButton with a PendingIntent from createActionIntent that broadcasts an action
 * string to Receiver; these are the same strings RecordNotification.onAction dispatches on.
 */
package com.privaria.aiii.screen.recorder.main.notification.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.notification.ResourceChecker;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.dravelor.fort.nite.videogame.videorecorder.R;

// Record states: 1 ready, 4 recording, 5 paused
public class RecordNotificationBuilder {
    private static final String TAG = "RecNotification";

    /**
     * Returns null for an unknown state, when no icon resource is available, or when building
     * throws NoSuchMethodError, so the caller must handle a missing notification.
     */
    public static Notification buildNotification(Context context,int recordState,boolean canPause) {
        Logger.log(TAG, "refresh notification with state:" + recordState);
        // Any state outside the three handled ones gets no notification, which also means the
        // switches further down never reach their default branch with a real state.
        if (!(recordState == RecorderService.STATE_PAUSED ||
                recordState == RecorderService.STATE_RECORDING ||
                recordState == RecorderService.STATE_READY)) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "com.dravelor.fort.nite.videogame.videorecorder.RecordNotification");
        builder.setContentTitle(context.getString(R.string.app_name));

        // The small icon falls back to the launcher icon; with neither resource available there is
        // no valid small icon, so nothing is built.
        if (ResourceChecker.isAvailable(R.drawable.durec_notification_icon)) {
            builder.setSmallIcon(R.drawable.durec_notification_icon);
        } else if (ResourceChecker.isAvailable(R.drawable.durec_ic_launcher)) {
            builder.setSmallIcon(R.drawable.durec_ic_launcher);
        } else {
            return null;
        }

        // The cast requires the launcher drawable to be a bitmap drawable, and the large icon is
        // set only when a bitmap comes back.
        Bitmap bitmap = ((BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.durec_ic_launcher)).getBitmap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Both layouts receive the same state and flag, so their buttons agree; only the expanded
        // one shows title and subtitle text.
        builder.setCustomContentView(buildRemoteViews(context, recordState, canPause));
        builder.setCustomBigContentView(buildExpandedViews(context, recordState, canPause));
        // An ongoing notification cannot be swiped away, so the ready state's exit button is how
        // the user closes it.
        builder.setOngoing(true);
        try {
            // Tapping the body performs the state's main step: resume when paused, stop when
            // recording and start when ready.
            switch (recordState) {
                case RecorderService.STATE_PAUSED:
                    builder.setContentIntent(createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.RESUME_RECORD"));
                    break;
                case RecorderService.STATE_RECORDING:
                    builder.setContentIntent(createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.STOP_RECORD"));
                    break;
                case RecorderService.STATE_READY:
                    builder.setContentIntent(createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.START_RECORD"));
                    break;
                default:
                    break;
            }
            return builder.build();
        } catch (NoSuchMethodError e) {
            // The NoSuchMethodError is reported with a message and the method falls through to
            // return null.
            ErrorReporter.report("打开录制悬浮窗时，创建录制通知异常", e);
        }
        return null;
    }

    public static NotificationChannel buildChannel() {
        // The id matches the one passed to the builder, so notifications land in this channel;
        // lights, vibration and sound are off so that rebuilding on every record event stays
        // silent.
        NotificationChannel channel = new NotificationChannel(
                "com.dravelor.fort.nite.videogame.videorecorder.RecordNotification",
                "RecordNotification", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        return channel;
    }


    /**
     * Sets the title, subtitle and small-button label for the state and returns the same
     * RemoteViews it was given. Recording and ready also make the small button visible, while
     * paused leaves its visibility as the layout defines it, since each build inflates a fresh
     * layout.
     */
    private static RemoteViews fillStatusText(Context context, RemoteViews remoteView, int recordState) {
        Resources resources = context.getResources();
        switch (recordState)
        {
            case RecorderService.STATE_PAUSED:
                remoteView.setTextViewText(R.id.durec_cn_title, resources.getString(R.string.durec_recorder_noti_paused));
                remoteView.setTextViewText(R.id.durec_cn_content, resources.getString(R.string.durec_recorder_noti_paused_sub));
                remoteView.setTextViewText(R.id.durec_cn_small_button, resources.getString(R.string.durec_recorder_noti_resume));
                break;
            case RecorderService.STATE_RECORDING:
                remoteView.setViewVisibility(R.id.durec_cn_small_button, View.VISIBLE);
                remoteView.setTextViewText(R.id.durec_cn_title, resources.getString(R.string.durec_recorder_noti_recording));
                remoteView.setTextViewText(R.id.durec_cn_content, resources.getString(R.string.durec_recorder_noti_recording_sub));
                remoteView.setTextViewText(R.id.durec_cn_small_button, resources.getString(R.string.durec_common_stop));
                break;
            case RecorderService.STATE_READY:
                remoteView.setTextViewText(R.id.durec_cn_title, resources.getString(R.string.durec_recorder_noti_ready));
                remoteView.setTextViewText(R.id.durec_cn_content, resources.getString(R.string.durec_recorder_noti_ready_sub));
                remoteView.setViewVisibility(R.id.durec_cn_small_button, View.VISIBLE);
                remoteView.setTextViewText(R.id.durec_cn_small_button, resources.getString(R.string.durec_recorder_noti_start));
                break;
            default:
                break;
        }
        return remoteView;
    }

    /**
     * Adds buttons in a fixed order per state. Example: recording with canPause true gives pause,
     * stop and toolbox, and with false only stop and toolbox; paused gives continue, stop and
     * toolbox; ready gives start, home, toolbox, live and exit.
     */
    private static RemoteViews buildRemoteViews(Context context,int recordState,boolean canPause) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.durec_noti_buttons_layout);
        // The container is emptied first so that only the buttons added below show.
        remoteView.removeAllViews(R.id.durec_noti_buttons);
        RemoteViews stopButton = buildActionButton(context,
                R.drawable.durec_float_rec_stop_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.STOP_RECORD"));
        // The live and home buttons are built for every state but only added when the recorder is
        // ready.
        RemoteViews liveButton = buildActionButton(context,
                R.drawable.durec_float_live_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.LIVE"));
        RemoteViews homeButton = buildActionButton(context,
                R.drawable.durec_rec_noti_home_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.ENTER_HOME"));
        RemoteViews toolBoxButton = buildActionButton(context,
                R.drawable.durec_float_tools_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.OPEN_TOOLBOX"));

        switch (recordState) {
            case RecorderService.STATE_RECORDING:
                // The pause button is built inside this case because only the recording state uses
                // it.
                RemoteViews pauseButton = buildActionButton(context,
                        R.drawable.durec_float_rec_pause_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.PAUSE_RECORD"));
                // canPause only hides the pause button; stop and toolbox still follow.
                if (canPause) {
                    remoteView.addView(R.id.durec_noti_buttons, pauseButton);
                }
                remoteView.addView(R.id.durec_noti_buttons, stopButton);
                remoteView.addView(R.id.durec_noti_buttons, toolBoxButton);
                break;
            case RecorderService.STATE_PAUSED:
                RemoteViews continueButton = buildActionButton(context,
                        R.drawable.durec_float_rec_continue_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.RESUME_RECORD"));
                remoteView.addView(R.id.durec_noti_buttons, continueButton);
                remoteView.addView(R.id.durec_noti_buttons, stopButton);
                remoteView.addView(R.id.durec_noti_buttons, toolBoxButton);
                break;
            case RecorderService.STATE_READY:
                RemoteViews startButton = buildActionButton(context,
                        R.drawable.durec_rec_noti_start_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.START_RECORD"));
                // Exit sends CLOSE_NOTIFICATION and is offered only when ready, since closing is
                // refused during a recording elsewhere only through these buttons not appearing.
                RemoteViews exitButton = buildActionButton(context,
                        R.drawable.durec_rec_noti_exit_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.CLOSE_NOTIFICATION"));
                remoteView.addView(R.id.durec_noti_buttons, startButton);
                remoteView.addView(R.id.durec_noti_buttons, homeButton);
                remoteView.addView(R.id.durec_noti_buttons, toolBoxButton);
                remoteView.addView(R.id.durec_noti_buttons, liveButton);
                remoteView.addView(R.id.durec_noti_buttons, exitButton);
                break;
            default:
                break;
        }
        return remoteView;
    }


    /**
     * Repeats the button choice of buildRemoteViews, but into the buttons container of the larger
     * layout after filling the status text; a change to the buttons of one state has to be made in
     * both methods to keep the two views matching.
     */
    private static RemoteViews buildExpandedViews(Context context, int recordState,boolean canPause) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.durec_recorder_noti_layout);
        // The returned view is the same object, so the result is not needed here.
        fillStatusText(context, remoteView, recordState);
        // Only the buttons container is cleared, leaving the status text just set in place.
        remoteView.removeAllViews(R.id.buttons);

        RemoteViews stopButton = buildActionButton(context,
                R.drawable.durec_float_rec_stop_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.STOP_RECORD"));
        RemoteViews liveButton = buildActionButton(context,
                R.drawable.durec_float_live_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.LIVE"));
        RemoteViews homeButton = buildActionButton(context,
                R.drawable.durec_rec_noti_home_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.ENTER_HOME"));
        RemoteViews toolBoxButton = buildActionButton(context,
                R.drawable.durec_float_tools_selector,
                createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.OPEN_TOOLBOX"));

        switch (recordState) {
            case RecorderService.STATE_RECORDING:
                RemoteViews pauseButton = buildActionButton(context,
                        R.drawable.durec_float_rec_pause_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.PAUSE_RECORD"));
                // Same rule as in the collapsed row: without pause support the expanded view shows
                // only stop and toolbox.
                if (canPause) {
                    remoteView.addView(R.id.buttons, pauseButton);
                }
                remoteView.addView(R.id.buttons, stopButton);
                remoteView.addView(R.id.buttons, toolBoxButton);
                break;
            case RecorderService.STATE_PAUSED:
                RemoteViews continueButton = buildActionButton(context,
                        R.drawable.durec_float_rec_continue_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.RESUME_RECORD"));
                remoteView.addView(R.id.buttons, continueButton);
                remoteView.addView(R.id.buttons, stopButton);
                remoteView.addView(R.id.buttons, toolBoxButton);
                break;
            case RecorderService.STATE_READY:
                RemoteViews startButton = buildActionButton(context,
                        R.drawable.durec_rec_noti_start_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.START_RECORD"));
                RemoteViews exitButton = buildActionButton(context,
                        R.drawable.durec_rec_noti_exit_selector,
                        createActionIntent(context, "com.privaria.aiii.screen.recorder.notification.CLOSE_NOTIFICATION"));
                // The ready order matches the collapsed row: start, home, toolbox, live, then
                // exit.
                remoteView.addView(R.id.buttons, startButton);
                remoteView.addView(R.id.buttons, homeButton);
                remoteView.addView(R.id.buttons, toolBoxButton);
                remoteView.addView(R.id.buttons, liveButton);
                remoteView.addView(R.id.buttons, exitButton);
                break;
            default:
                break;
        }
        return remoteView;
    }

    private static RemoteViews buildActionButton(Context context,int drawableResId,PendingIntent pendingIntent ){
        // One small layout per button, with the image and the click intent both set on
        // action_view.
        RemoteViews actionButton = new RemoteViews(context.getPackageName(), R.layout.durec_noti_action_btn_layout);
        actionButton.setImageViewResource(R.id.action_view, drawableResId);
        actionButton.setOnClickPendingIntent(R.id.action_view, pendingIntent);
        return actionButton;
    }


    private static PendingIntent createActionIntent(Context context, String action) {
        // The broadcast targets Receiver by class and is limited to this package.
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // setFlags replaces any earlier flags, and FLAG_INCLUDE_STOPPED_PACKAGES lets the
        // broadcast reach the app even while it is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code is the action string's hash, so each action keeps its own PendingIntent
        // across rebuilds; FLAG_UPDATE_CURRENT reuses an existing one for the same action instead
        // of adding another.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
