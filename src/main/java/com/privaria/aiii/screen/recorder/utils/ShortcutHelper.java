/*
 * Builds a shortcut that starts an activity of this app by class name, and asks the launcher to
 * pin it through ShortcutManagerCompat. A PendingIntent aimed at the receiver class is passed
 * along, so that receiver gets a broadcast carrying the title once the shortcut is placed.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Asks the launcher to pin a home-screen shortcut to one of the app's activities; the receiver
 * class hears when it is placed.
 */
public class ShortcutHelper {

    public static boolean create(Context context, String title, int iconRes, String activityClass,
                                 String receiverClass) {
        // Same as the six-argument form with no extras.
        return create(context, title, iconRes, activityClass, receiverClass, null);
    }

    public static boolean create(Context context, String title, int iconRes, String activityClass,
                                 String receiverClass, Bundle extras) {
        // The class name is resolved inside this app's package; any extras go to the activity when
        // the shortcut starts it.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The activity class is the shortcut id, so a second request for the same activity uses
        // the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // Aimed explicitly at the receiver class, with the title in EXTRA_SHORTCUT_NAME so the
        // receiver knows which shortcut was placed.
        Intent created = new Intent().setComponent(new ComponentName(context, receiverClass))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // Request code 0 and FLAG_UPDATE_CURRENT mean one PendingIntent per receiver class; a
        // later call replaces its title extra.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, created,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // False when the launcher does not support pinning. True only means the request was made,
        // not that the user placed the shortcut.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback.getIntentSender());
    }
}
