/*
 * Checks the result screen shown after an edit, under Robolectric. Each test calls the screen's
 * static `start` from a home activity and takes the intent that call recorded. It then builds the
 * screen from that intent and checks the preview, the share targets and what each button launches.
 * Share targets are faked as `SEND` intent filters on the shadow package manager. The store
 * package is installed where a test expects the rate prompt to open. Thumbnail, duration and
 * targets appear only after polling with `waitFor`, so the tests wait for them before asserting.
 */
package com.dravelor.app.screen.recorder.main.videos;

import static com.dravelor.app.screen.recorder.main.videos.VideoDeleterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.dravelor.fort.nite.videogame.videorecorder.module.rate.RateActivity;
import com.dravelor.fort.nite.videogame.videorecorder.module.share.ShareHistory;
import com.privaria.aiii.screen.recorder.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoEditResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new home activity is built for each test instance. It is used only as the caller of
     * `start`, so its shadow holds the screen's intent.
     */
    private final Activity editor = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /** FileProvider keeps its roots across tests, and each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private static root cache by reflection and empties it. FileProvider then
        // rebuilds its roots from the current test's files folder instead of reusing paths from an
        // earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers the media index provider under the authority "media" before each test, so the
        // screen's media queries resolve to it.
        Robolectric.buildContentProvider(VideoDeleterTest.MediaIndex.class).create("media");
    }

    /** An app with one activity that takes SEND of the type. */
    private void addTarget(String pkg, String type) throws Exception {
        // The activity class is the package plus ".ShareActivity". The share label shows this
        // name, which is what the assertions compare, e.g. "com.other.mail.ShareActivity".
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // `CATEGORY_DEFAULT` is added because resolving an implicit `startActivity` intent only
        // matches filters that carry the default category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Registers a package with the store's package name. RatePromptTest shows the rate prompt is
     * refused when this package is absent.
     */
    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /**
     * The tests pass type 0 with an .mp4 and type 4 with a .gif. Passing true as the third
     * argument is common to every test.
     */
    private ActivityController<VideoEditResultActivity> open(String path, int type) {
        VideoEditResultActivity.start(editor, path, true, type);
        // `start` only records the intent on the editor's shadow. It is popped here and the screen
        // is built from it, with `setup` running create through resume.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditResultActivity.class, intent).setup();
    }

    /**
     * Returns the child at `index` inside a share row container. Rows hold at least four slots,
     * and the tests read slot 3 of each row.
     */
    private static View item(Activity activity, int row, int index) {
        return ((ViewGroup) activity.findViewById(row)).getChildAt(index);
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.durec_share_label)).getText().toString();
    }

    @Test
    public void savedVideoIsSharedToATarget() throws Exception {
        // This video goes in the configured save path, while the other tests use the app's files
        // folder.
        File video = new File(StorageInfo.Config.getSavePath(), "edited.mp4");
        assertTrue(video.createNewFile());
        // A duration of 65000 ms is 65 s, that is 1 min 5 s, which the screen shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        addTarget("com.other.mail", "video/*");
        addTarget("com.other.chat", "video/*");
        addTarget("com.whatsapp", "video/*");
        // Gives the chat target a share score of 1000. The mail target has none, so chat sorts
        // ahead of mail after the known package.
        ShareHistory.record("com.other.chat.ShareActivity", 0, 1000L);
        installStore();

        ActivityController<VideoEditResultActivity> controller = open(video.getPath(), 0);
        VideoEditResultActivity activity = controller.get();
        // Duration and share rows fill in after setup, so the test polls until both have content
        // before asserting.
        waitFor(() -> ((TextView) activity.findViewById(R.id.video_duration)).getText().length() > 0
                && ((ViewGroup) activity.findViewById(R.id.share_content_line_1)).getChildCount() > 0);
        assertEquals(app.getString(R.string.durec_common_share), ((TextView) activity.findViewById(R.id.durec_title)).getText());
        assertEquals(app.getString(R.string.durec_edit_video_successfully_saved),
                ((TextView) activity.findViewById(R.id.edit_result_text)).getText());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.video_duration)).getText());
        assertTrue(((ImageView) activity.findViewById(R.id.video_thumb_view)).getDrawable() instanceof BitmapDrawable);
        // Known apps first, then the most recently used.
        assertEquals("com.whatsapp.ShareActivity", label(item(activity, R.id.share_content_line_1, 0)));
        assertEquals("com.other.chat.ShareActivity", label(item(activity, R.id.share_content_line_1, 1)));
        assertEquals("com.other.mail.ShareActivity", label(item(activity, R.id.share_content_line_1, 2)));
        // Three targets fill slots 0 to 2, so slot 3 stays in place but invisible. The second row
        // then stays empty and the more button stays gone.
        assertEquals(View.INVISIBLE, item(activity, R.id.share_content_line_1, 3).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.share_content_line_2)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.more_apps).getVisibility());

        item(activity, R.id.share_content_line_1, 2).performClick();
        // Clicking the mail slot sends an explicit `SEND` to that component rather than showing a
        // chooser.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(new ComponentName("com.other.mail", "com.other.mail.ShareActivity"), send.getComponent());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI, so the file reaches the target through FileProvider and not
        // as a file path.
        assertEquals("content", stream.getScheme());
        // Sharing records a new score for the mail target above the 1000 given to chat. The screen
        // also finishes itself after the share.
        assertTrue(ShareHistory.getScore("com.other.mail.ShareActivity", 0) > 1000L);
        assertTrue(activity.isFinishing());
        // After the share, the app tries the rate prompt.
        controller.pause().stop().destroy();
        // The rate prompt only appears after the screen is destroyed and the main looper runs for
        // 500 ms. It is started from the application, so the app's shadow records it, not the
        // activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(RateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingFileClosesWithAToast() {
        // The path is never created, so during setup the screen shows the not-found toast and
        // finishes.
        VideoEditResultActivity activity = open(new File(app.getFilesDir(), "none.mp4").getPath(), 0).get();
        assertEquals(app.getString(R.string.durec_video_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gifWithManyTargetsOpensMoreAndClosesWhenDeleted() throws Exception {
        File gif = new File(app.getFilesDir(), "edited.gif");
        assertTrue(gif.createNewFile());
        // Nine gif targets are more than the two rows show, so the more button appears. Its dialog
        // lists all nine.
        for (int i = 0; i < 9; i++) {
            addTarget("com.app" + i, "image/gif");
        }
        VideoEditResultActivity activity = open(gif.getPath(), 4).get();
        waitFor(() -> activity.findViewById(R.id.more_apps).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.durec_gif_saved), ((TextView) activity.findViewById(R.id.edit_result_text)).getText());
        // A gif has no play button and no duration, so both views are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_duration).getVisibility());
        // Slot 3 of the second row is visible here, unlike the invisible slot 3 of the first
        // test's three-target case.
        assertEquals(View.VISIBLE, item(activity, R.id.share_content_line_2, 3).getVisibility());

        activity.findViewById(R.id.more_apps).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        RecyclerView list = more.findViewById(R.id.durec_share_list_recycle_view);
        assertEquals(9, list.getAdapter().getItemCount());

        // The thumbnail opens the GIF in the viewer.
        activity.findViewById(R.id.video_thumb_view).performClick();
        // For a gif, a thumbnail click starts a `VIEW` intent with a data URI through the
        // application.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());

        // Deleting the shown file closes the screen.
        new VideoDeleter(activity, gif.getPath()).showConfirmDialog();
        // Confirming the delete dialog removes the shown file. The screen finishes some time after
        // the click, so the test polls for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void playOpensTheEditorAndArmsTheRatePrompt() throws Exception {
        // A bare empty file without duration metadata is enough to open the screen and press play.
        File video = new File(app.getFilesDir(), "again.mp4");
        assertTrue(video.createNewFile());
        installStore();
        ActivityController<VideoEditResultActivity> controller = open(video.getPath(), 0);
        VideoEditResultActivity activity = controller.get();
        // Play starts the editor activity with the path and a "from" extra of "editResult".
        activity.findViewById(R.id.play_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.privaria.aiii.screen.recorder.main.videos.edit.activities.VideoEditActivity",
                edit.getComponent().getClassName());
        assertEquals(video.getPath(), edit.getStringExtra("extra_video_path"));
        assertEquals("editResult", edit.getStringExtra("from"));

        // Coming back from the editor, shown as a pause then resume, leads to the rate prompt
        // after 500 ms of looper time. This works because the store is installed.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(RateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
