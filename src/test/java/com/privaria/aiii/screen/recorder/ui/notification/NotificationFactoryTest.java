/*
 * Tests notifications built by NotificationFactory. Each notification is posted through the shadow
 * NotificationManager, its RemoteViews are inflated to check the layout, and its PendingIntents
 * are unwrapped to their saved intents. Those intents are passed straight to Receiver.onReceive to
 * replay a tap or a button. The screenshot test follows click, share, edit and delete. The
 * scene-guide test checks the per-tag ids from TagIdRegistry, which count down from
 * Integer.MAX_VALUE - 1 and are freed as notifications are cleared. The last test checks that the
 * count restarts. TagIdRegistry is static, so tests that use it clear their tag first.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.videos.VideoDeleterTest;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.Receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationFactoryTest {
    /**
     * Common prefix of the screenshot notification's actions; the watch, share, edit and delete
     * actions below are this plus a suffix.
     */
    static final String SCREENSHOT = "com.capturerecorder.receditor.screen.screenshot.notification.";

    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * Unwraps a PendingIntent into the Intent it was made from, so the test can read its action
     * and extras.
     */
    static Intent saved(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** The broadcast a notification button sends, as BaseNotification made it. */
    Intent button(String action) {
        Intent intent = new Intent(app, Receiver.class).setAction(action).setPackage(app.getPackageName());
        // FLAG_NO_CREATE returns only an existing PendingIntent and null otherwise. This finds the
        // notification's button only if it was registered with the same request code (the action's
        // hashCode) and a matching intent.
        return saved(PendingIntent.getBroadcast(app, action.hashCode(), intent, PendingIntent.FLAG_NO_CREATE));
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast, which is how Receiver hands an action on; throws if nothing has
        // been sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void screenshotNotificationShowsThePictureAndItsButtonsAct() throws Exception {
        File file = new File(app.getFilesDir(), "shot.png");
        // A real 120x80 PNG on disk gives the view, share, edit and delete actions a path that
        // exists.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NotificationInfo info = NotificationFactory.createScreenshot(app, bitmap, file.getPath());
        info.show(app);
        // The screenshot notification is posted under tag "203_" and id 203.
        Notification notification = shadowOf(manager).getNotification("203_", 203);
        assertNotNull(notification);
        assertEquals(NotificationInfo.CHANNEL_ID, notification.getChannelId());
        // The flags equal FLAG_AUTO_CANCEL alone, so no other flag is set with it.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);

        // apply inflates the RemoteViews into ordinary views that findViewById can check.
        View content = notification.contentView.apply(app, null);
        assertEquals("Screenshot saved", ((TextView) content.findViewById(R.id.durec_cn_title)).getText().toString());
        assertEquals(2, ((TextView) content.findViewById(R.id.durec_cn_content)).getMaxLines());
        assertEquals("View", ((TextView) content.findViewById(R.id.durec_cn_small_button)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.durec_cn_corner_mark).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.durec_cn_play).getVisibility());
        View big = notification.bigContentView.apply(app, null);
        assertEquals(View.VISIBLE, big.findViewById(R.id.durec_cn_large_image).getVisibility());
        // The expanded layout adds the large image and a row of exactly three buttons.
        assertEquals(3, ((ViewGroup) big.findViewById(R.id.buttons)).getChildCount());

        // A tap goes through NOTIFICATION_CLICK, which hands WATCH_SCREENSHOT on; that opens the picture.
        Intent click = saved(notification.contentIntent);
        assertEquals("com.privaria.aiii.screen.recorder.NOTIFICATION_CLICK", click.getAction());
        new Receiver().onReceive(app, click);
        Intent watch = lastBroadcast();
        assertEquals(SCREENSHOT + "WATCH_SCREENSHOT", watch.getAction());
        new Receiver().onReceive(app, watch);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The picture is opened through a content URI rather than a file path.
        assertEquals("content", view.getData().getScheme());

        new Receiver().onReceive(app, button(SCREENSHOT + "SHARE_SCREENSHOT"));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        new Receiver().onReceive(app, button(SCREENSHOT + "EDIT_SCREENSHOT"));
        assertEquals(Intent.ACTION_EDIT, shadowOf(app).getNextStartedActivity().getAction());

        // Registers a content provider under the "media" authority before the delete action runs.
        Robolectric.buildContentProvider(VideoDeleterTest.MediaIndex.class).create("media");
        new Receiver().onReceive(app, button(SCREENSHOT + "DELETE_SCREENSHOT"));
        assertFalse(file.exists());
        // Deleting removes both the file and the posted notification.
        assertNull(shadowOf(manager).getNotification("203_", 203));
    }

    @Test
    public void sceneGuidesGetTheirOwnIdsFreedWhenCleared() {
        // Clears ids left in the static registry by other tests, so the count starts again at
        // Integer.MAX_VALUE - 1.
        TagIdRegistry.removeTag("SCENE_GUIDE");
        NotificationInfo first = NotificationFactory.createSceneGuide(app, "Record your game", "game");
        NotificationInfo second = NotificationFactory.createSceneGuide(app, "Record a call", "call");
        assertEquals(Integer.MAX_VALUE - 1, first.id);
        // Each guide under the same tag takes the next lower id.
        assertEquals(Integer.MAX_VALUE - 2, second.id);
        first.show(app);
        second.show(app);
        View content = first.notification.contentView.apply(app, null);
        assertEquals("Record your game", ((TextView) content.findViewById(R.id.durec_cn_content)).getText().toString());
        assertEquals("Open", ((TextView) content.findViewById(R.id.durec_cn_small_button)).getText().toString());

        // Clearing the second frees its own id, not the first's.
        Intent clear = saved(second.notification.deleteIntent);
        // The delete intent carries its own notification's id, which is how the Receiver knows
        // which id to free.
        assertEquals(Integer.MAX_VALUE - 2, clear.getIntExtra("notification_id", -1));
        new Receiver().onReceive(app, clear);
        assertEquals(Arrays.asList(Integer.MAX_VALUE - 1), TagIdRegistry.getIds("SCENE_GUIDE"));

        // A tap removes every guide of the tag and hands the guide's type on.
        Intent click = saved(first.notification.contentIntent);
        // delete_by_type makes the Receiver drop every id under the tag rather than just this
        // one's.
        assertTrue(click.getBooleanExtra("delete_by_type", false));
        new Receiver().onReceive(app, click);
        // getIds gives null once the tag has no ids left, not an empty list.
        assertNull(TagIdRegistry.getIds("SCENE_GUIDE"));
        assertNull(shadowOf(manager).getNotification("SCENE_GUIDE", Integer.MAX_VALUE - 1));
        Intent guide = lastBroadcast();
        assertEquals("com.privaria.aiii.screen.recorder.action.SCENE_GUIDE_CLICK", guide.getAction());
        assertEquals("game", guide.getStringExtra("type"));
        assertEquals("scene_guide", guide.getStringExtra("from"));
    }

    @Test
    public void idsCountDownAndRestartAfterZero() {
        // getIds returns the registry's own list, so the set and clear below change what
        // allocateId sees.
        TagIdRegistry.removeTag("t");
        TagIdRegistry.allocateId("t");
        TagIdRegistry.getIds("t").set(0, 0);
        // With the last id set to 0, the next id starts again at Integer.MAX_VALUE - 1 instead of
        // going below zero; an emptied list restarts there too.
        assertEquals(Integer.MAX_VALUE - 1, TagIdRegistry.allocateId("t"));
        TagIdRegistry.getIds("t").clear();
        assertEquals(Integer.MAX_VALUE - 1, TagIdRegistry.allocateId("t"));
    }
}
