/*
 * Routes each broadcast by exact action or prefix, tested in a fixed order: the record and live
 * prefixes, then the click and clear actions, then the screenshot prefix, then the guide action.
 * TagIdRegistry maps a notification tag to its ids, and clicks and manual clears update it so it
 * keeps matching what is still shown. Screenshot actions carry their data in a bundle stored under
 * the full action string, and the text after the prefix picks the operation.
 */
package com.privaria.aiii.screen.recorder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.dravelor.app.screen.recorder.main.index.VideoIndexer;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.scene.core.SceneManager;
import com.privaria.aiii.screen.recorder.ui.notification.TagIdRegistry;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

import java.io.File;

/**
 * Receives the broadcasts of the app's notifications; the record and live buttons go to the
 * posted notification provider. A notification click starts the target it wraps, a manual clear
 * frees its id, the screenshot buttons view, share, edit or delete the picture, and a scene guide's
 * click runs the guide's action.
 */
public class Receiver extends BroadcastReceiver {
    /**
     * Record and live actions share one handler, and the posted provider tells them apart by the
     * full action.
     */
    private static final String RECORD_ACTIONS = "com.privaria.aiii.screen.recorder.notification.";
    private static final String LIVE_ACTIONS = "com.dravelor.fort.nite.videogame.videorecorder.live.notification.";
    private static final String NOTIFICATION_CLICK = "com.privaria.aiii.screen.recorder.NOTIFICATION_CLICK";
    private static final String NOTIFICATION_CLEAR = "com.privaria.aiii.screen.recorder.NOTIFICATION_CLEAR_MANUALLY";
    private static final String SCREENSHOT_ACTIONS = "com.capturerecorder.receditor.screen.screenshot.notification.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.startsWith(RECORD_ACTIONS) || action.startsWith(LIVE_ACTIONS)) {
            // Only the currently posted provider gets the action; with none posted, the button
            // press is dropped.
            NotificationProvider provider = NotificationProvider.getPosted();
            if (provider != null) {
                provider.onAction(context, action, intent.getExtras());
            }
        } else if (NOTIFICATION_CLICK.equals(action)) {
            onNotificationClick(context, intent);
        } else if (NOTIFICATION_CLEAR.equals(action)) {
            // A missing id extra arrives as -1.
            TagIdRegistry.removeId(intent.getStringExtra("notification_tag"), intent.getIntExtra("notification_id", -1));
        } else if (action.startsWith(SCREENSHOT_ACTIONS)) {
            // For the action ending in SHARE_SCREENSHOT, the operation passed on is
            // "SHARE_SCREENSHOT", and the extras bundle is looked up under the whole action
            // string.
            onScreenshotAction(context, action.substring(SCREENSHOT_ACTIONS.length()), intent.getBundleExtra(action));
        } else if (SceneManager.ACTION_GUIDE_CLICK.equals(action)) {
            SceneManager.onGuideClick(context, intent.getStringExtra("type"));
        }
    }

    /** Removes the notification (with delete_by_type every one of its tag), then starts or sends its target. */
    private void onNotificationClick(Context context, Intent intent) {
        String tag = intent.getStringExtra("notification_tag");
        int id = intent.getIntExtra("notification_id", -1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With delete_by_type set but no ids known for the tag, the else branch cancels just the
        // single id.
        if (intent.getBooleanExtra("delete_by_type", false) && TagIdRegistry.getIds(tag) != null) {
            for (Integer each : TagIdRegistry.getIds(tag)) {
                manager.cancel(tag, each);
            }
            TagIdRegistry.removeTag(tag);
        } else {
            manager.cancel(tag, id);
            TagIdRegistry.removeId(tag, id);
        }
        // Closes the notification shade before the target starts.
        ScreenUtils.collapseStatusBar(context);
        Class<?> target = (Class<?>) intent.getSerializableExtra("target_class");
        if (target == null) {
            return;
        }
        // Copying the click intent carries all its extras to the target, then the class and action
        // are replaced; a missing target_action leaves the action null.
        Intent targetIntent = new Intent(intent).setClass(context, target).setAction(intent.getStringExtra("target_action"));
        if (Activity.class.isAssignableFrom(target)) {
            // setFlags replaces the copied flags, and NEW_TASK is added because a receiver's
            // context has no task of its own.
            targetIntent.setFlags(intent.getIntExtra("activity_flag", 0) | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(targetIntent);
        } else {
            // Targets that are not activities are sent as an explicit broadcast to that class.
            context.sendBroadcast(targetIntent);
        }
    }

    private void onScreenshotAction(Context context, String action, Bundle extras) {
        // Without the bundle or its file path there is nothing to act on.
        if (extras == null || extras.getString("file_path") == null) {
            return;
        }
        File file = new File(extras.getString("file_path"));
        // Delete needs no content URI; view, share and edit open the file through the app's
        // FileProvider.
        Uri uri = "DELETE_SCREENSHOT".equals(action) ? null
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent target;
        switch (action) {
            case "SHARE_SCREENSHOT":
                // The chooser wraps the send intent, and its null title leaves the system's
                // default heading.
                target = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_STREAM, uri), null);
                break;
            case "EDIT_SCREENSHOT":
                target = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*");
                break;
            case "WATCH_SCREENSHOT":
                target = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
                break;
            default:
                // DELETE_SCREENSHOT: the file and its media index entry go, and with them the screenshot notification (id 203).
                file.delete();
                VideoIndexer.removeImage(file.getPath());
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("203_", 203);
                return;
        }
        ScreenUtils.collapseStatusBar(context);
        // The read grant lets the receiving app open the content URI; NEW_TASK is needed to start
        // an activity from a receiver.
        context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
