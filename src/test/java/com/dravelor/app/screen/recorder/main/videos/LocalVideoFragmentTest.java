/*
 * Drives the local videos tab of HomeActivity end to end. Two recordings and a screenshot are
 * created in StorageInfo's save path, HomeActivity is opened on "localVideos", and the list must
 * show only the two .mp4 files, newest first. Clicking the first row must start VideoEditActivity
 * with that file's path. Deleting it through the confirmation dialog must leave one item, with the
 * older file on top. VideoDeleterTest.MediaIndex is registered under the "media" authority so the
 * deletion's media index removal has a provider to reach.
 */
package com.dravelor.app.screen.recorder.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.videos.edit.activities.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoFragmentTest {

    @Test
    public void listsRecordingsNewestFirstOpensAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(VideoDeleterTest.MediaIndex.class).create("media");
        File dir = new File(StorageInfo.Config.getSavePath());
        dir.mkdirs();
        File old = new File(dir, "Screenrecorder-old.mp4");
        File video = new File(dir, "Screenrecorder-new.mp4");
        assertTrue(old.createNewFile() && video.createNewFile() && new File(dir, "Screenshot-1.png").createNewFile());
        // 1,000,000 ms after the epoch puts old far before new's current timestamp, so new sorts
        // first.
        old.setLastModified(1000000L);
        HomeActivity.start(app, "localVideos");
        // HomeActivity.start only records the intent under Robolectric, so the activity is built
        // from the intent the shadow application captured.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The tab at index 1 is the one selected for "localVideos".
        assertTrue(((ViewGroup) home.findViewById(R.id.durec_home_tabs)).getChildAt(1).isSelected());
        RecyclerView list = home.findViewById(R.id.video_feed_list);
        // The RecyclerView creates no child views until it is measured and laid out, so without
        // this getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Two rows: the Screenshot-1.png file is not listed.
        assertEquals(2, list.getChildCount());
        assertEquals(video.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.local_video_name)).getText().toString());

        list.getChildAt(0).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getPath(), editor.getStringExtra("extra_video_path"));

        list.getChildAt(0).findViewById(R.id.local_video_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        // Deletion finishes asynchronously. waitFor polls the adapter while idling the main
        // looper.
        VideoDeleterTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(video.exists());
        // The list is laid out again so the remaining row exists as a child view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(old.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.local_video_name)).getText().toString());
    }
}
