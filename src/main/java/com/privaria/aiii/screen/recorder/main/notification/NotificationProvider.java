package com.privaria.aiii.screen.recorder.main.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * An ongoing notification: it makes its channel and notification, handles its buttons' actions
 * and tells its callback when it has to be posted again. One provider is posted at a time; the
 * static members post it, re-post it on each update and hand it the Receiver's actions.
 */
public abstract class NotificationProvider {
    /**
     * All providers share one id, so posting a new one replaces the notification that is showing.
     */
    public static final int NOTIFICATION_ID = 1001;

    private static NotificationProvider posted;
    private static Notification lastNotification;

    public interface NotificationCallback {
        void onUpdate();
    }

    public abstract Notification createNotification();

    public abstract NotificationChannel createChannel();

    public abstract void onAction(Context context, String action, Bundle extras);

    public abstract void setCallback(NotificationCallback callback);

    public abstract void release();

    /** Posts the provider in place of the one posted before, and again on each of its updates. */
    public static void post(Context context, NotificationProvider provider) {
        // The previous provider is released and its notification removed first. Its callback may
        // still fire later, but show drops it.
        cancel(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O. Creating an existing channel again
            // is allowed.
            manager.createNotificationChannel(provider.createChannel());
        }
        posted = provider;
        provider.setCallback(() -> show(manager, provider));
        show(manager, provider);
    }

    private static void show(NotificationManager manager, NotificationProvider provider) {
        Notification notification = provider.createNotification();
        // A state without a notification keeps the last one showing.
        if (notification != null && provider == posted) {
            lastNotification = notification;
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** Releases the posted provider and removes its notification. */
    public static void cancel(Context context) {
        if (posted != null) {
            posted.release();
            posted = null;
            lastNotification = null;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    public static NotificationProvider getPosted() {
        return posted;
    }

    /** Makes the service a foreground service of the given type under the posted notification. */
    public static void startForeground(Service service, int type) {
        // The overload that takes a foreground service type exists only from Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Call this only after post has shown a notification. Until then lastNotification is
            // null.
            service.startForeground(NOTIFICATION_ID, lastNotification, type);
        } else {
            service.startForeground(NOTIFICATION_ID, lastNotification);
        }
    }
}
