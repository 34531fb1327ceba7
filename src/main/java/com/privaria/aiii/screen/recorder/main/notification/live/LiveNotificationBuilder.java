/*
 * Builds the live-broadcast notification and its channel from a state code and a comment flag,
 * keeping no state of its own. buildNotification sets the title, icons, priority and ongoing flag,
 * then attaches a custom row of image buttons from buildRemoteViews. Each button comes from
 * buildActionButton and carries a PendingIntent from createActionIntent that broadcasts a named
 * action to Receiver. Which buttons appear depends on the state code and on the live type that
 * LiveManager reports.
 */
package com.privaria.aiii.screen.recorder.main.notification.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.ui.notification.ResourceChecker;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class LiveNotificationBuilder {
    /**
     * Returns null when neither icon resource is available or when building throws
     * NoSuchMethodError, so callers must cope with no notification; otherwise tapping the body
     * sends the same stop action as the stop button.
     */
    public static Notification buildNotification(Context context, int liveState,boolean isOpenComment) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "com.dravelor.fort.nite.videogame.videorecorder.LiveNotification");
        builder.setContentTitle(context.getString(R.string.app_name));

        if (ResourceChecker.isAvailable(R.drawable.durec_notification_icon)) {
            builder.setSmallIcon(R.drawable.durec_notification_icon);
        } else if (ResourceChecker.isAvailable(R.drawable.durec_ic_launcher)) {
            builder.setSmallIcon(R.drawable.durec_ic_launcher);
        } else {
            return null;
        }

        // The cast requires the launcher drawable to be a bitmap drawable, and the large icon is
        // set only when that drawable yields a bitmap.
        Bitmap bitmap = ((BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.durec_ic_launcher)).getBitmap();
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCustomContentView(buildRemoteViews(context,liveState,isOpenComment));
        // An ongoing notification cannot be swiped away by the user while the live runs.
        builder.setOngoing(true);
        // Only a NoSuchMethodError is caught here; it is swallowed and the method falls through to
        // return null.
        try {
            builder.setContentIntent(createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.stop"));
            return builder.build();
        } catch (NoSuchMethodError ignored) {
        }
        return null;

    }

    public static NotificationChannel buildChannel() {
        // The channel id matches the one given to the builder above, so notifications built there
        // post into this channel; lights, vibration and sound are all off so that rebuilding on
        // each state change stays quiet.
        NotificationChannel channel = new NotificationChannel(
                "com.dravelor.fort.nite.videogame.videorecorder.LiveNotification",
                "LiveNotification", NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        return channel;
    }

    private static RemoteViews buildRemoteViews(Context context, int state,boolean isOpenComment) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.durec_noti_buttons_layout);
        remoteView.setImageViewResource(R.id.durec_cn_icon, R.drawable.durec_live_notification_icon);

        // The container is emptied first so that only the buttons added below show.
        remoteView.removeAllViews(R.id.durec_noti_buttons);
        // All five buttons are built up front, and the checks that follow decide which of them
        // join the row.
        RemoteViews stopButton = buildActionButton(context,
                R.drawable.durec_livefloat_stoplive_selector,
                createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.stop"));
        RemoteViews pauseButton = buildActionButton(context,
                R.drawable.durec_livefloat_pause_selector,
                createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.pause"));
        RemoteViews resumeButton = buildActionButton(context,
                R.drawable.durec_livefloat_resume_selector,
                createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.resume"));
        // isOpenComment picks which of the two comment selectors the button shows, while its
        // action stays the same.
        RemoteViews commentButton = buildActionButton(context,
                isOpenComment ? R.drawable.durec_livefloat_comment_selector:R.drawable.durec_livefloat_comment_close_selector,
                createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.comment"));
        RemoteViews toolBoxButton = buildActionButton(context,
                R.drawable.durec_livefloat_tools_selector,
                createActionIntent(context, "com.dravelor.fort.nite.videogame.videorecorder.live.notification.toolsbox"));
        remoteView.addView(R.id.durec_noti_buttons, stopButton);
        // A started live (2) can be paused and a paused one (3) resumed; a ready one (1) gets neither.
        if (state == 2) {
            remoteView.addView(R.id.durec_noti_buttons, pauseButton);
        } else if (state == 3) {
            remoteView.addView(R.id.durec_noti_buttons, resumeButton);
        }
        // The comment button is left out for the TAMAGO and RTMP live types. Example: a started
        // RTMP live gets stop, pause and toolbox, and a paused live of another type gets stop,
        // resume, comment and toolbox.
        if (!(LiveManager.isLiveType(LiveManager.LiveType.TAMAGO) || LiveManager.isLiveType(LiveManager.LiveType.RTMP))) {
            remoteView.addView(R.id.durec_noti_buttons, commentButton);
        }

        // The toolbox button is always last, whatever the state and type.
        remoteView.addView(R.id.durec_noti_buttons, toolBoxButton);
        return remoteView;
    }

    private static RemoteViews buildActionButton(Context context,int drawableResId,PendingIntent pendingIntent ){
        // One small layout per button, with the image and the click intent both set on the same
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
        // The request code is the action string's hash, so each action gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT reuses an existing one for the same action instead of creating
        // another.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
