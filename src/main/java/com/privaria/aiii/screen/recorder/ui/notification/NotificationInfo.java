/*
 * Holds a notification's id, tag and Notification, and builds them around app-supplied
 * RemoteViews. Builder.build gets a compat builder from createBuilder, which sets the delete
 * broadcast, priority, icons and auto-cancel. It then wraps the caller's click intent in a
 * broadcast to Receiver through createContentIntent, and finally places the custom collapsed and
 * big views on the built Notification. Both wrapped broadcasts carry the id and tag, and
 * handleIntent copies the wrapped intent's target class, action and activity flags into extras.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.utils.Logger;

public class NotificationInfo {
    public static final String CHANNEL_ID = "com.dravelor.fort.nite.videogame.videorecorder.NotificationInfo";

    /**
     * id and tag together identify the posted notification; posting again with the same pair
     * replaces it.
     */
    public int id;
    public String tag;
    public Notification notification;
    public OnDismissListener listener;

    /** Posts the notification under its tag and id, in the channel the builder names. */
    public void show(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel that already exists with the same
        // values does nothing, so calling this on every show is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.durec_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(tag, id, notification);
    }

    public static class Builder {
        private Context context;
        private int id;
        private String tag;
        private CharSequence contentTitle;
        private Intent contentIntent;
        private RemoteViews contentView;
        private RemoteViews bigContentView;
        private int requestCode = 0;
        /**
         * By default the click PendingIntent fires once; NotificationFactory replaces this with
         * FLAG_UPDATE_CURRENT.
         */
        private int flags = PendingIntent.FLAG_ONE_SHOT;
        private OnDismissListener listener;
        private Intent deleteIntent;

        public Builder(Context context, int id, String tag) {
            this.context = context;
            this.id = id;
            this.tag = tag;
        }

        /**
         * Builds the carrier of notification_id and notification_tag that fillIn merges into both
         * broadcasts, since fillIn always merges extras. It throws when id is -1 or the tag is
         * empty or null; createBuilder calls it first, so build fails before anything else.
         */
        private Intent createExtrasIntent() {
            Logger.log("dnbir", "create pending intent , mId=" + id + ",mTag=" + tag);
            if (id == -1 || TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("Please set notification id&tag!");
            }
            Intent extraIntent = new Intent();
            extraIntent.putExtra("notification_id", id);
            extraIntent.putExtra("notification_tag", tag);
            return extraIntent;
        }

        public Builder setContentTitle(CharSequence contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentIntent(Intent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setContentView(RemoteViews contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBigContentView(RemoteViews bigContentView) {
            this.bigContentView = bigContentView;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Returns null when createBuilder finds no small icon or the platform throws
         * NoSuchMethodError. A missing content view or click intent throws
         * IllegalArgumentException instead.
         */
        protected NotificationInfo build() {
            NotificationInfo notificationInfo = null;
            NotificationCompat.Builder builder = createBuilder(context);
            if (builder != null) {
                if (contentTitle != null) {
                    // Used only as ticker text; the visible title comes from the custom content
                    // view.
                    builder.setTicker(contentTitle);
                }
                builder.setContentIntent(createContentIntent(context));
                try {
                    Notification notification = builder.build();
                    if (contentView != null) {
                        notification.contentView = contentView;
                    } else {
                        throw new IllegalArgumentException("Notification contentView is null!");
                    }
                    if (bigContentView != null) {
                        notification.bigContentView = bigContentView;
                    }
                    // Replaces every flag the builder set with FLAG_AUTO_CANCEL alone; the
                    // timestamp is taken at build time, not when show posts it.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.when = System.currentTimeMillis();
                    NotificationInfo info = new NotificationInfo();
                    info.id = id;
                    info.tag = tag;
                    info.notification = notification;
                    info.listener = listener;
                    notificationInfo = info;
                } catch (NoSuchMethodError e) {
                    ErrorReporter.report("录制或者截屏，创建通知异常:" + id, e);
                }
            }
            return notificationInfo;
        }

        /**
         * Records what the wrapped intent targeted: the loaded class under target_class, its
         * action under target_action, and for an Activity target its original flags under
         * activity_flag. A class name that cannot be loaded is printed and skipped.
         */
        private void handleIntent(Intent targetIntent, Intent intent) {
            ComponentName component = intent.getComponent();
            Logger.log("dnbir", "handleIntent,componentName=" + component);
            if (component != null) {
                Class<?> targetClass = null;
                try {
                    targetClass = Class.forName(component.getClassName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (targetClass != null) {
                    targetIntent.putExtra("target_class", targetClass);
                    if (Activity.class.isAssignableFrom(targetClass)) {
                        int flags = intent.getFlags();
                        Logger.log("dnbir", "handleIntent,flags=" + flags);
                        targetIntent.putExtra("activity_flag", flags);
                        // 原Intent的flag已存入activity_flag，这里换成广播Intent的flag
                        intent.setFlags(targetIntent.getFlags());
                    }
                }
            }
            String action = intent.getAction();
            if (action != null) {
                targetIntent.putExtra("target_action", action);
            }
        }

        /**
         * Sets up everything except content. This covers a one-shot NOTIFICATION_CLEAR_MANUALLY
         * broadcast to Receiver carrying id and tag, priority 1000, and the launcher bitmap as
         * large icon. It also picks the small icon from two candidates and returns null if neither
         * is available.
         */
        protected NotificationCompat.Builder createBuilder(Context context) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("com.privaria.aiii.screen.recorder.NOTIFICATION_CLEAR_MANUALLY");
            intent.fillIn(createExtrasIntent(), Intent.FILL_IN_DATA);
            if (deleteIntent != null) {
                handleIntent(intent, deleteIntent);
                intent.fillIn(deleteIntent, Intent.FILL_IN_DATA);
            }

            // The request code is the one set for the click (the id), so each id keeps its own
            // delete intent.
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT));
            builder.setPriority(1000);
            Drawable drawable = context.getResources().getDrawable(R.drawable.durec_ic_launcher);
            // The launcher drawable must be a BitmapDrawable; any other type fails this cast with
            // ClassCastException.
            Bitmap logoBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (logoBitmap != null) {
                builder.setLargeIcon(logoBitmap);
            }
            if (ResourceChecker.isAvailable(R.drawable.durec_notification_icon)) {
                builder.setSmallIcon(R.drawable.durec_notification_icon);
            } else if (ResourceChecker.isAvailable(R.drawable.durec_ic_launcher)) {
                builder.setSmallIcon(R.drawable.durec_ic_launcher);
            } else {
                return null;
            }
            builder.setAutoCancel(true);
            return builder;
        }

        /**
         * Wraps contentIntent in a NOTIFICATION_CLICK broadcast to Receiver with the id, tag and
         * handleIntent extras, using requestCode and flags; it throws if no click intent was set.
         */
        protected PendingIntent createContentIntent(Context context) {
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("com.privaria.aiii.screen.recorder.NOTIFICATION_CLICK");
            intent.fillIn(createExtrasIntent(), Intent.FILL_IN_DATA);
            if (contentIntent != null) {
                // For example, the scene guide sets delete_by_id_tag and so gets delete_by_type.
                // ContentBuilder's intent has extras under its action key but lacks that key, so
                // it does not.
                if (contentIntent.getExtras() == null || contentIntent.getExtras().containsKey("delete_by_id_tag")) {
                    intent.putExtra("delete_by_type", true);
                }
                handleIntent(intent, contentIntent);
                // fillIn copies the wrapped intent's data and extras but keeps this broadcast's
                // own action, since that is already set.
                intent.fillIn(contentIntent, Intent.FILL_IN_DATA);
            } else {
                throw new IllegalArgumentException("Notification click intent is null!");
            }

            // Same request code as the delete intent but a different action, so the two stay
            // separate PendingIntents.
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
    }


    public interface OnDismissListener {
        void onDismiss();
    }
}
