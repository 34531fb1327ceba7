/*
 * Drives the notify SDK end to end against a local NotifyServer serving stub files: the server URL
 * goes into the notify_sdk preferences, init fetches the items, and the test polls until the
 * dialog activity is started. It then builds that activity to check the image size, the logged
 * stats events and the OK and close buttons, runs init again to show a shown item does not reopen,
 * and finally creates WelcomeActivity to check its splash item shows once before the welcome page.
 */
package com.drateria.diii.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import com.drateria.diii.notify.server.NotifyServer;
import com.drateria.eiii.aiii.R;
import com.drateria.eiii.aiii.view.NotifySimplePushActivity;
import com.privaria.aiii.screen.recorder.SdkTestHelper;
import com.privaria.aiii.screen.recorder.WelcomeActivity;
import com.quanenix.sdk.dxbase.TaskScheduler;
import com.stats.sdk.core.StatsClient;
import com.telnemex.gdpr.ConsentPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's start: items fetched from the server, their image cached, then J5 the notify dialog and the launch's splash. */
@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {

    @Test
    public void startFetchesItemsCachesTheImageAndOpensTheDialogAndTheSplash() throws Exception {
        // The server is stopped in the finally block whatever the assertions do.
        NotifyServer server = new NotifyServer(new File("stubs/notify-data"), 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // init reads server_url from these preferences, so it is written first.
            app.getSharedPreferences("notify_sdk", Context.MODE_PRIVATE).edit()
                    .putString("server_url", server.url("items.json")).commit();
            NotifyManager.init(app);
            Intent dialog = null;
            // Polls up to 400 × 50 ms = 20 s, as the fetch and image caching run off the test
            // thread and the dialog starts only after the image is cached.
            for (int i = 0; i < 400 && dialog == null; i++) {
                Thread.sleep(50);
                dialog = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the dialog opens once the image is cached", dialog);
            assertEquals(NotifySimplePushActivity.class.getName(), dialog.getComponent().getClassName());

            List<String> clicks = new ArrayList<>();
            // The listener is set under the "app" name before the click so the OK press is
            // recorded.
            NotifyManager.setListener("app", (id, extra) -> clicks.add(id));
            NotifySimplePushActivity activity =
                    Robolectric.buildActivity(NotifySimplePushActivity.class, dialog).setup().get();
            assertFalse(activity.isFinishing());
            View image = activity.findViewById(R.id.push_image);
            assertNotNull(image.getBackground());
            int width = image.getLayoutParams().width;
            // The image is 90% of the screen width, truncated to int, and half as tall; the share
            // button stays hidden.
            assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.9), width);
            assertEquals(width / 2, image.getLayoutParams().height);
            assertEquals(View.GONE, activity.findViewById(R.id.notify_share_btn_layout).getVisibility());
            // Opening the dialog logs a dialog_open event naming welcome_dialog and a show event
            // for the dialog.
            List<String> events = StatsClient.getInstance(app).getEvents();
            assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("dialog_open") && e.contains("welcome_dialog")));
            assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("\"show\"") && e.contains("dialog")));

            Button ok = activity.findViewById(R.id.btn_ok);
            assertEquals(View.VISIBLE, ok.getVisibility());
            assertEquals("Try it", ok.getText().toString());
            // OK passes the item's id to the listener and finishes the activity.
            ok.performClick();
            assertEquals(List.of("welcome_dialog"), clicks);
            assertTrue(activity.isFinishing());

            // A second instance from the same intent checks that close finishes it too.
            NotifySimplePushActivity again =
                    Robolectric.buildActivity(NotifySimplePushActivity.class, dialog).setup().get();
            again.findViewById(R.id.btn_close).performClick();
            assertTrue(again.isFinishing());

            // A shown item does not open again at the next start.
            NotifyManager.init(app);
            // TaskScheduler runs its tasks one at a time in order, so the latch counts down only
            // after the work init posted before it, and by then no dialog has been started.
            CountDownLatch fetched = new CountDownLatch(1);
            TaskScheduler.post(fetched::countDown);
            assertTrue(fetched.await(20, TimeUnit.SECONDS));
            assertNull(shadowOf(app).getNextStartedActivity());

            // Its splash item, once its image is cached, shows at the app's launch before the welcome page
            // (until it is drawn: its progress animation's frames would run the countdown out at once here).
            assertTrue(SdkTestHelper.idleUntil(() -> NotifyManager.getSplashItem() != null));
            ConsentPrefs.setAdPersonalized(app, true);
            // Only create runs at first, so the splash is up: its background holds the cached
            // image and the welcome view is not yet inflated.
            ActivityController<WelcomeActivity> launch = Robolectric.buildActivity(WelcomeActivity.class).create();
            Activity welcome = launch.get();
            View skip = welcome.findViewById(R.id.btn_splash_skip);
            assertNotNull(((BitmapDrawable) ((View) skip.getParent()).getBackground()).getBitmap());
            assertEquals("Open", ((Button) welcome.findViewById(R.id.btn_splash_ok)).getText().toString());
            assertNull(welcome.findViewById(R.id.durec_welcome_view1));
            // Skipping removes the splash; once the activity starts and resumes the welcome view
            // shows, and the splash item is cleared.
            skip.performClick();
            assertNull(welcome.findViewById(R.id.btn_splash_skip));
            launch.start().resume().visible();
            assertTrue(welcome.findViewById(R.id.durec_welcome_view1).isShown());
            assertNull("shown once", NotifyManager.getSplashItem());
        } finally {
            server.stop();
        }
    }
}
