/*
 * Tests VideoDeleter for single and batch deletion. Before each test, MediaIndex is registered
 * under the "media" authority to record media index deletions, and a local receiver collects the
 * key_video_path of every DELETE_VIDEO broadcast. Tests create files in the app's files directory,
 * confirm or cancel the dialog that showConfirmDialog raises, and poll with waitFor until the
 * callbacks report. Checks cover file removal, callback order, toasts, the per-path shared
 * preference entry and the media index removals.
 */
package com.dravelor.app.screen.recorder.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.recorder.permission.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoDeleterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths received from DELETE_VIDEO broadcasts.
     */
    private final List<String> deleted = new ArrayList<>();
    /**
     * Callback names in the order they arrive, shared by the single and batch callbacks.
     */
    private final List<String> events = new ArrayList<>();

    /** The media index: keeps what is removed from it. */
    public static class MediaIndex extends ContentProvider {
        public static final List<String> removed = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Records uri, selection and first argument as one string and reports one row deleted.
         */
        public int delete(Uri uri, String selection, String[] args) {
            removed.add(uri + " " + selection + " " + args[0]);
            return 1;
        }
    }

    @Before
    public void listen() {
        MediaIndex.removed.clear();
        // "media" is MediaStore's authority, so resolver deletes on MediaStore uris reach this
        // provider.
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra("key_video_path"));
            }
        }, new IntentFilter("com.privaria.aiii.screen.recorder.action.DELETE_VIDEO"));
    }

    /**
     * Up to 500 rounds of a 10 ms sleep plus a main looper idle, about five seconds in all, so
     * results posted from background work get delivered. The final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private File video(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // createNewFile must return true, so the file did not exist before.
        assertTrue(file.createNewFile());
        return file;
    }

    private VideoDeleter.DeleteCallback callback() {
        return new VideoDeleter.DeleteCallback() {
            public void onDeleteSuccess() { events.add("success"); }
            public void onDeleteFail() { events.add("fail"); }
        };
    }

    @Test
    public void deleteOneFromAppContextThroughDialogActivity() throws Exception {
        File file = video("a.mp4");
        String path = file.getPath();
        SharedPreferences attach = app.getSharedPreferences("file_attach_info", Context.MODE_PRIVATE);
        // An entry for this path and an unrelated one, to show that only the deleted path's key is
        // removed.
        attach.edit().putString("attach_pkgname_" + path, "com.game").putString("attach_pkgname_/other.mp4", "x").commit();

        VideoDeleter deleter = new VideoDeleter(app, path);
        deleter.setDeleteCallback(callback());
        deleter.showConfirmDialog();
        // Given the application context, the deleter starts DialogActivity. The test builds that
        // activity from the recorded intent to reach the dialog.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.durec_delete_local_video_prompt),
                ((TextView) dialog.findViewById(R.id.emoji_message)).getText().toString());
        dialog.findViewById(R.id.durec_dialog_positive).performClick();

        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("success"), events);
        assertFalse(file.exists());
        assertEquals(Arrays.asList(path), deleted);
        assertEquals(app.getString(R.string.durec_del_success), ShadowToast.getTextOfLatestToast());
        assertFalse(attach.contains("attach_pkgname_" + path));
        assertTrue(attach.contains("attach_pkgname_/other.mp4"));
        // The media index is asked to delete from the external video uri with selection "_data=?"
        // and the file path as its argument.
        assertEquals(Arrays.asList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _data=? " + path), MediaIndex.removed);
        // The host activity finishes once the deletion is done.
        assertTrue(host.isFinishing());
    }

    @Test
    public void deleteManyFromAnActivity() throws Exception {
        File one = video("one.mp4");
        File two = video("two.mp4");
        String gone = new File(app.getFilesDir(), "gone.mp4").getPath();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The empty entry is skipped: no broadcast, no index removal. The missing gone.mp4 is
        // still broadcast and removed from the index, so three entries are removed and the result
        // is true.
        VideoDeleter deleter = new VideoDeleter(home, new ArrayList<>(Arrays.asList(one.getPath(), "", gone, two.getPath())));
        deleter.setBatchCallback(new VideoDeleter.BatchDeleteListener() {
            public void onDeleteStart() { events.add("start"); }
            public void onDeleteFinished(boolean result) { events.add("finished " + result); }
        });
        deleter.showConfirmDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();

        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("start", "finished true"), events);
        assertFalse(one.exists() || two.exists());
        assertEquals(Arrays.asList(one.getPath(), gone, two.getPath()), deleted);
        assertEquals(3, MediaIndex.removed.size());
        // The whole batch shows a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void failuresAndCancel() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cancel deletes nothing.
        File file = video("kept.mp4");
        new VideoDeleter(home, file.getPath()).showConfirmDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_negative).performClick();
        // Idling flushes posted work, so a deletion started by mistake would show before the
        // existence check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        // Neither a path nor a list: the single callback fails.
        VideoDeleter none = new VideoDeleter(home, (String) null);
        none.setDeleteCallback(callback());
        none.showConfirmDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);
        // A batch of empty entries only: finished with false.
        VideoDeleter empty = new VideoDeleter(home, new ArrayList<>(Arrays.asList("", "")));
        empty.setBatchCallback(new VideoDeleter.BatchDeleteListener() {
            public void onDeleteStart() { }
            public void onDeleteFinished(boolean result) { events.add("finished " + result); }
        });
        empty.showConfirmDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        waitFor(() -> events.size() == 2);
        assertEquals("finished false", events.get(1));
        assertEquals(app.getString(R.string.durec_del_fail), ShadowToast.getTextOfLatestToast());
        // No DELETE_VIDEO broadcast was sent at any point in this test.
        assertTrue(deleted.isEmpty());
    }
}
