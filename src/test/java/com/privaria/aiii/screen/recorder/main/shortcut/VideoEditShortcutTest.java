/*
 * Drives the edit-video shortcut end to end under Robolectric. Creating the shortcut shows a toast
 * and pins a home-screen shortcut. Launching the shortcut's intent starts a media picker for a
 * result. That picker lists only indexed videos that exist on disk. The picked path comes back to
 * the shortcut activity, which finishes and starts the editor, whose done button opens the result
 * screen. A cancelled pick must finish the shortcut activity without starting anything.
 */
package com.privaria.aiii.screen.recorder.main.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.videos.VideoEditResultActivity;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.picture.picker.MediaPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditShortcutTest {
    /**
     * Robolectric's application, used as the context for the shortcut manager, files, permissions
     * and the record of started activities.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The device's media index, holding the given videos. */
    static class MediaIndex extends ContentProvider {
        final String[] paths;

        MediaIndex(String... paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A query for any other URI fails the test from inside the provider.
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored because the flow only reads the index.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shortcutPinsAndOpensThePickedVideoInTheEditor() throws Exception {
        VideoEditShortcutActivity.createShortcut(app);
        assertEquals("A \"Edit video\" shortcut was added to your home screen", ShadowToast.getTextOfLatestToast());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning may finish asynchronously, so this polls up to 100 times at 50 ms (about 5 s).
        // If nothing is pinned by then, get(0) below throws.
        for (int i = 0; i < 100 && shortcuts.getPinnedShortcuts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals("Edit video", pinned.get(0).getShortLabel().toString());

        // Only clip.mp4 is created, while the index also lists gone.mp4. The single row expected
        // at 111 therefore shows the picker skipping indexed files that are absent on disk.
        File video = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(video.createNewFile());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new MediaIndex(new File(app.getFilesDir(), "gone.mp4").getPath(), video.getPath()));
        // Without this grant the picker could not read the video index.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO");

        // Launched with the pinned shortcut's own intent, so this checks what the home screen
        // would start. setup() runs create, start and resume.
        Activity shortcut = Robolectric.buildActivity(VideoEditShortcutActivity.class, pinned.get(0).getIntent()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(shortcut).getNextStartedActivityForResult();
        assertEquals(123, pick.requestCode);
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick.intent).setup().get();
        assertEquals("Select a video", ((TextView) picker.findViewById(R.id.durec_title)).getText().toString());
        ListView list = picker.findViewById(R.id.durec_media_list);
        assertEquals(1, list.getAdapter().getCount());
        // Runs work queued on the main looper before the click, so the list is ready to handle it.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());

        // Hands the picker's result code and data back to the shortcut activity, as the system
        // would after the picker finishes.
        shadowOf(shortcut).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(shortcut.isFinishing());
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEdit2Activity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getPath(), edit.getStringExtra("extra_video_path"));
        assertEquals("shortcut", edit.getStringExtra("from"));

        Activity editor = Robolectric.buildActivity(VideoEdit2Activity.class, edit).setup().get();
        // The editor titles itself with the file name only, not the full path.
        assertEquals("clip.mp4", ((TextView) editor.findViewById(R.id.durec_title)).getText().toString());
        editor.findViewById(R.id.durec_edit_done).performClick();
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoEditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(video.getPath(), result.getStringExtra("extra_video_path"));
    }

    @Test
    public void cancelledPickOpensNothing() {
        // Started with no shortcut intent; it still opens the picker straight away.
        Activity shortcut = Robolectric.buildActivity(VideoEditShortcutActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(shortcut).getNextStartedActivityForResult();
        // The picker launch was also recorded as a started activity. Clearing it means the null at
        // 138 proves nothing new started after the cancel.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(shortcut).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shortcut.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
