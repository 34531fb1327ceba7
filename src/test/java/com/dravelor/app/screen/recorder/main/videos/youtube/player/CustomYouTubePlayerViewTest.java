/*
 * Tests the app's YouTube player view through its own methods and its play control. Listeners
 * append every play state to `states` and every init result or fullscreen flag to `results`.
 * Whether the YouTube package is installed on the shadow package manager decides between a
 * successful start and the failure paths.
 */
package com.dravelor.app.screen.recorder.main.videos.youtube.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravelor.app.screen.recorder.main.videos.youtube.player.CustomYouTubePlayerView.PlayState;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.google.android.youtube.player.YouTubeInitializationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomYouTubePlayerViewTest {

    /**
     * One activity is built per test instance. Each call to `newView` replaces its content view
     * with a fresh host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final List<PlayState> states = new ArrayList<>();
    /**
     * This list mixes `YouTubeInitializationResult` values and Boolean fullscreen flags in arrival
     * order. In the first test, index 0 is SUCCESS and index 1 is the flag from
     * `setFullscreen(true)`.
     */
    private final List<Object> results = new ArrayList<>();

    /** The app's player view, its states and results recorded from its listeners. */
    private DefaultYouTubePlayerView newView() {
        states.clear();
        results.clear();
        DefaultYouTubePlayerView view = new DefaultYouTubePlayerView(activity);
        view.setOnPlayStateChangedListener(states::add);
        view.setOnInitialResultListener(results::add);
        // The fullscreen listener writes to the same list as the init listener, so results are
        // read by position.
        view.setOnFullscreenChangedListener(results::add);
        LinearLayout host = new LinearLayout(activity);
        // Fixed 100×100 params make the switch to `MATCH_PARENT` on fullscreen visible in the
        // layout params.
        host.addView(view, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(host);
        return view;
    }

    private void installYouTube() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.youtube";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void playsAVideoFromAUrlWithTheControls() {
        // With the package present, initialize succeeds within the call. Autoplay then runs from
        // INITIALED through PLAYING before the next assertion.
        installYouTube();
        DefaultYouTubePlayerView view = newView();
        view.setVideoUrl("https://www.youtube.com/watch?v=abc123");
        view.initialize();
        // Exactly one result arrives, so a second init callback would fail this equality.
        assertEquals(Arrays.asList(YouTubeInitializationResult.SUCCESS), results);
        assertEquals(Arrays.asList(PlayState.INITIALED, PlayState.LOADING, PlayState.LOADED, PlayState.BUFFERING,
                PlayState.PLAYING), states);
        assertTrue(view.isPlaying());
        assertTrue(view.findViewById(R.id.durec_controller_play).isSelected());

        // The play control toggles playback. Its selected state follows playing: selected while
        // playing, cleared after the pause.
        view.findViewById(R.id.durec_controller_play).performClick();
        assertEquals(PlayState.PAUSED, states.get(states.size() - 1));
        assertFalse(view.isPlaying());
        assertFalse(view.findViewById(R.id.durec_controller_play).isSelected());
        view.play();
        assertTrue(view.isPlaying());
        // Running the main looper for 1000 ms advances the reported play time to at least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.getCurrentTimeMs() >= 1000);

        // Seeking to 5000 ms reports BUFFERING and leaves the time in [5000, 6000), since later
        // ticks may add under a second.
        view.seekTo(5000);
        assertEquals(PlayState.BUFFERING, states.get(states.size() - 1));
        assertTrue(view.getCurrentTimeMs() >= 5000 && view.getCurrentTimeMs() < 6000);

        // Fullscreen sets the height to `MATCH_PARENT`, sends true to the listener and hides the
        // controller.
        view.setFullscreen(true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals(true, results.get(1));
        assertFalse(view.findViewById(R.id.durec_controller_play).isShown());
        view.release();
        assertEquals(PlayState.IDLE, states.get(states.size() - 1));
        assertFalse(view.isPlaying());
    }

    @Test
    public void initFailuresBadLinksAndCue() {
        // Without the package, initialize reports SERVICE_MISSING and starts no activity.
        DefaultYouTubePlayerView view = newView();
        view.initialize();
        assertEquals(Arrays.asList(YouTubeInitializationResult.SERVICE_MISSING), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A service that cannot be reached opens the standalone player, once.
        view.onInitializationFailure(null, YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE);
        // The connection failure is reported twice, but only one standalone player intent is
        // recorded. The next read after it is null.
        view.onInitializationFailure(null, YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE);
        Intent standalone = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", standalone.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link that is not a YouTube video shows the link-not-found toast instead of loading.
        view.setVideoUrl("mailto:someone");
        assertEquals(activity.getString(R.string.durec_youtube_link_not_found), ShadowToast.getTextOfLatestToast());

        installYouTube();
        DefaultYouTubePlayerView cued = newView();
        // With autoplay off, setting an id only cues the video: the last state is LOADED and
        // nothing plays.
        cued.setAutoPlay(false);
        cued.initialize();
        cued.setVideoId("xyz");
        // An empty id after "xyz" leaves the last state at LOADED, so the cued video stays.
        cued.setVideoId("");
        assertEquals(PlayState.LOADED, states.get(states.size() - 1));
        assertFalse(cued.isPlaying());
        // A play click on a cued, paused player starts it.
        cued.findViewById(R.id.durec_controller_play).performClick();
        assertTrue(cued.isPlaying());
    }
}
