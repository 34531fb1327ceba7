package com.privaria.aiii.screen.recorder;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The app's notification listener. The system binds it once the user gives the app notification
 * access; the access listener, if one is set, is then told.
 */
public class NotificationListenerService extends android.service.notification.NotificationListenerService {

    /** Told when notification access has been granted. */
    public interface AccessListener {
        void onAccessGranted();
    }

    /**
     * Static, so whoever asked for access learns of the grant. It stays set until replaced, and
     * null clears it.
     */
    private static AccessListener accessListener;

    public static void setAccessListener(AccessListener listener) {
        accessListener = listener;
    }

    @Override
    public void onListenerConnected() {
        // Read once, so a reset from another thread cannot null it between the check and the call.
        AccessListener listener = accessListener;
        if (listener != null) {
            listener.onAccessGranted();
        }
    }

    /** Notification access: whether the device offers it, whether it is on, and its settings page. */
    public static class NotificationAccessHelper {
        private static final String ACTION_SETTINGS = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;

        public static boolean isAvailable(Context context) {
            // Some devices lack this settings page, and then access cannot be asked for.
            return new Intent(ACTION_SETTINGS).resolveActivity(context.getPackageManager()) != null;
        }

        public static boolean isEnabled(Context context) {
            String enabled = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // The setting lists enabled listeners as flattened component names, so a substring
            // match finds this one.
            return enabled != null && enabled.contains(new ComponentName(context, NotificationListenerService.class).flattenToString());
        }

        public static void openSettings(Context context) {
            try {
                context.startActivity(new Intent(ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // No such page on this device.
            }
        }
    }
}
