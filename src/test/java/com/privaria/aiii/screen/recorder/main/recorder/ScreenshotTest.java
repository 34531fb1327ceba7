/*
 * Drives a screenshot end to end under Robolectric. A tap on the floating screenshot button
 * produces a service intent, which is handed to the running RecorderService. Consent is answered,
 * and a blank frame is posted to the recorder's image reader so that one PNG lands in the save
 * location. ScreenFrame supplies the pixel plane that frame needs. The test then follows the
 * posted notification's view and delete actions through Receiver, and checks that with
 * notifications turned off a second shot is still saved.
 */
package com.privaria.aiii.screen.recorder.main.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ImageReader;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Surface;
import android.view.View;

import com.dravelor.app.screen.recorder.main.videos.VideoDeleterTest;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot.ScreenshotWindow;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotTest.ScreenFrame.class)
public class ScreenshotTest {
    static final String WATCH = "com.capturerecorder.receditor.screen.screenshot.notification.WATCH_SCREENSHOT";
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The screen's frame: Robolectric's image reader leaves an image's pixels to the device; here one blank RGBA plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws ClassNotFoundException {
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // Only one plane is built, whatever count is asked for, because the frame is treated
            // as a single packed RGBA plane.
            Object[] planes = (Object[]) Array.newInstance(plane, 1);
            // Row stride is width times 4 and pixel stride is 4, over a zeroed buffer of width
            // times height times 4 bytes; a 2 by 2 frame gets a stride of 8 and a 16-byte buffer.
            planes[0] = ReflectionHelpers.callConstructor(plane, from(image.getClass(), image), from(int.class, getWidth() * 4),
                    from(int.class, 4), from(ByteBuffer.class, ByteBuffer.allocate(getWidth() * getHeight() * 4)));
            return planes;
        }
    }

    @Test
    public void buttonTapSavesScreenshotAndPostsItsNotification() {
        RecorderService recorder = RecorderTest.startFromHome().get();
        // Overlay permission is granted before the button window is enabled, so that the window
        // can be added.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenshotWindow.enable(app);
        try {
            File shot = shoot(recorder, true);
            // The notification is looked up by tag "203_" and id 203, and its content intent's
            // saved extras must name the file just written.
            Notification notification = shadowOf(manager).getNotification("203_", 203);
            Intent click = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(shot.getPath(), click.getBundleExtra(WATCH).getString("file_path"));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot.getPath()));
            // Its view opens the picture in the save location through the file provider (whose roots an earlier
            // test's folders may hold); its delete removes the file and its media index entry.
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
            new Receiver().onReceive(app, new Intent(click).setAction(WATCH));
            assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
            // The delete action is derived from WATCH by swapping that one word, and the receiver
            // reads the same bundle stored under the delete action as key.
            String delete = WATCH.replace("WATCH", "DELETE");
            // Emptied first so that the assertion below sees only this deletion.
            VideoDeleterTest.MediaIndex.removed.clear();
            // Registers the recording provider under the "media" authority, so the delete's media
            // index update lands in its removed list.
            Robolectric.buildContentProvider(VideoDeleterTest.MediaIndex.class).create("media");
            new Receiver().onReceive(app, new Intent(delete).putExtra(delete, click.getBundleExtra(WATCH)));
            assertFalse(shot.exists());
            assertEquals(Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=? " + shot.getPath()),
                    VideoDeleterTest.MediaIndex.removed);
            // Without the notification: the consent is reused, the file is still saved.
            PreferenceHelper.setScreenshotNotNoti(true);
            // No consent this time, and the folder again holds exactly one PNG because the first
            // shot was deleted above.
            shoot(recorder, false);
            assertNull(shadowOf(manager).getNotification("203_", 203));
        } finally {
            // Disabled in finally, so the button window does not stay for later tests when an
            // assertion fails.
            ScreenshotWindow.disable(app);
        }
    }

    /** Taps the floating button, answers the consent when asked (else it is reused), lets the screen post a frame: the one PNG saved. */
    private File shoot(RecorderService recorder, boolean asksConsent) {
        // Only the overlay window whose id is the screenshot button is clicked; every other
        // floating window is left alone.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.getId() == R.id.durec_screenshot_window_button) {
                window.performClick();
            }
        }
        // Robolectric records started services rather than running them, so the intent the click
        // started is handed to the already running recorder by hand.
        recorder.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        if (asksConsent) {
            RecorderTest.consent(Activity.RESULT_OK, RecorderTest.consentData());
        }
        // Locking and posting an empty canvas on the reader's surface hands the recorder one
        // frame, and idling the main looper runs its callbacks until the file is written.
        Surface screen = ((ImageReader) ReflectionHelpers.getField(recorder, "shotReader")).getSurface();
        screen.unlockCanvasAndPost(screen.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
        File[] shots = new File(StorageInfo.Config.getSavePath()).listFiles((dir, name) -> name.endsWith(".png"));
        // Exactly one PNG must be present; a leftover file from an earlier shot would fail here.
        assertEquals(1, shots.length);
        return shots[0];
    }
}
