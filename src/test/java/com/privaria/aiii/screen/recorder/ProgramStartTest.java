/*
 * Boots the app with local servers listening on the ports in its configured URLs. It then follows
 * the launch flow by clicking each screen's button and asserting which activity comes next. The
 * static `servers` list is filled by the application's `onCreate` and emptied by `@After`, so each
 * test gets fresh servers. `print` dumps each reached screen's visible views, and `checkArc`
 * checks the welcome page's orbit layout.
 */
package com.privaria.aiii.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.server.DonationServer;
import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.server.NotifyServer;
import com.drateria.eiii.aiii.view.NotifySimplePushActivity;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.OrbitMath;
import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.ui.FontTextView;
import com.telnemex.gdpr.ConsentPrefs;
import com.telnemex.gdpr.GdprIds.GdprViewIds;
import com.telnemex.gdpr.ui.ConsentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the program as a phone's launcher would and follows each screen's main button:
 * launcher → consent → agree → welcome → home. Run alone, it is the README's start command and
 * prints each screen. The stand-in servers run at the addresses of the app's default settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProgramStartTest.StandInsApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {
    /**
     * Static because Robolectric creates the application apart from the test instance. The app's
     * `onCreate` adds each server's stop method here.
     */
    private static final List<Runnable> servers = new ArrayList<>();

    /** The app, with each stand-in server that its settings name started first (the notify items are fetched at once). */
    public static class StandInsApp extends ScreenRecorderApplication {
        @Override
        public void onCreate() {
            try {
                // These four servers start before the app's own start runs, because that start
                // fetches notify items at once.
                servers.add(new NotifyServer(new File("stubs/notify-data"), port(getString(R.string.notify_server_url)))::stop);
                servers.add(new LiveServer(new File("stubs/live-data/live.json"), port(getString(R.string.live_server_url)))::stop);
                servers.add(new NotifyServer(new File("stubs/update-data"), port(getString(R.string.update_server_url)))::stop);
                servers.add(new DonationServer(port(getString(R.string.donation_server_url)))::stop);
                super.onCreate();
                // The feed server's URL is read from `PreferenceHelper`, so this server starts
                // only after `super.onCreate` has run.
                servers.add(new NotifyServer(new File("stubs/feed-data"), port(PreferenceHelper.getFeedServer()))::stop);
            } catch (java.io.IOException e) {
                // A server failing to start fails the whole app creation, and so the test.
                throw new IllegalStateException(e);
            }
        }

        private static int port(String url) {
            return Uri.parse(url).getPort();
        }
    }

    @After
    public void stopServers() {
        // Stops every server the app started, then clears the list so the next test's app starts
        // its own.
        servers.forEach(Runnable::run);
        servers.clear();
    }

    /** A new install: no consent stored yet (the flags live in static fields across tests). */
    @Before
    public void freshInstall() {
        // Sets the ad-personalized flag to false before each test, so the test expects the consent
        // screen first.
        ConsentPrefs.setAdPersonalized(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void launchAgreeWelcomeHome() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity that names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        // The app's start fetched the notify items from the stand-in: the notify dialog opens once its image is cached.
        Intent[] dialog = new Intent[1];
        // The one-element array lets the lambda keep the intent it pops. `idleUntil` polls the
        // main looper up to 200 times, 25 ms apart.
        assertTrue(SdkTestHelper.idleUntil(() ->
                (dialog[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(NotifySimplePushActivity.class.getName(), dialog[0].getComponent().getClassName());
        Activity notify = Robolectric.buildActivity(NotifySimplePushActivity.class, dialog[0]).setup().get();
        print(notify);
        // The notify screen is closed before the launcher is started.
        notify.findViewById(com.drateria.eiii.aiii.R.id.btn_close).performClick();
        // The launcher class is loaded by name from the intent, not written in the test.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup();
        Activity welcome = controller.get();
        print(welcome);

        // First launch: the consent screen comes first.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Consent is the first activity the welcome screen starts, because no consent was stored.
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(ConsentActivity.class, next).setup().get();
        print(consent);
        assertEquals(welcome.getString(R.string.app_name),
                ((TextView) consent.findViewById(GdprViewIds.tv_app_name)).getText().toString());
        // Its splash item cached, agreed: the splash shows first; the phone turned, the welcome page shows in its place
        // (skipping it leads there too: NotifyManagerTest); a tap on it opens the home.
        assertTrue(SdkTestHelper.idleUntil(() -> NotifyManager.getSplashItem() != null));
        // Agreeing finishes consent. The splash skip button then sits on the welcome screen,
        // because the splash item was cached first.
        consent.findViewById(GdprViewIds.btn_agree).performClick();
        assertTrue(consent.isFinishing());
        print(welcome);
        assertNotNull(welcome.findViewById(R.id.btn_splash_skip));
        // Recreating the activity stands for turning the phone. Afterwards the skip button is gone
        // and the welcome page is shown.
        welcome = controller.recreate().get();
        // Idling after recreate lets the recreated screen post its layout work before the views
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(welcome.findViewById(R.id.btn_splash_skip));
        View welcomeView = welcome.findViewById(R.id.durec_welcome_view1);
        assertNotNull(welcomeView);
        print(welcome);
        checkArc(welcome, (ViewGroup) welcomeView);
        // A tap on the welcome page starts `HomeActivity` and finishes the welcome screen.
        welcomeView.performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        Activity homePage = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView chips = homePage.findViewById(R.id.live_feed_categories);
        RecyclerView cards = homePage.findViewById(R.id.live_feed_list);
        // The home feed counts as loaded only when both lists hold more than one item from the
        // feed server.
        assertTrue("the live feed loads from the stand-in", SdkTestHelper.idleUntil(() ->
                chips.getAdapter().getItemCount() > 1 && cards.getAdapter().getItemCount() > 1));
        print(homePage);
    }

    /** The four orbit buttons sit on the arc round the centre button, each with its label, all apart on the screen. */
    private static void checkArc(Activity welcome, ViewGroup page) {
        // Child views must have positions within the display, from 0 up to but not including its
        // width and height.
        int width = welcome.getResources().getDisplayMetrics().widthPixels;
        int height = welcome.getResources().getDisplayMetrics().heightPixels;
        // The expected radius for four orbit buttons, which each button's centre must match within
        // 2 px.
        int radius = OrbitMath.getArcRadius(welcome.getResources(), 4);
        View centre = null;
        Set<String> places = new HashSet<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            // The first `FrameLayout` child is taken as the centre button. Later `FrameLayout`s
            // are orbit buttons, and `FontTextView`s are their labels.
            boolean button = child instanceof FrameLayout;
            if (button && centre == null) {
                centre = child;
            } else if (button || child instanceof FontTextView) {
                System.out.println("  at (" + (int) child.getX() + "," + (int) child.getY() + ") " + child.getClass().getSimpleName());
                assertTrue(child.getX() >= 0 && child.getX() < width && child.getY() >= 0 && child.getY() < height);
                // Positions are compared as whole pixels. Two views sharing an x,y pair fail with
                // "apart".
                assertTrue("apart", places.add((int) child.getX() + "," + (int) child.getY()));
                if (button) {
                    // Distance between centres, each being position plus half the layout size; for
                    // example, x=100 with width 40 gives 120. So layout params must hold pixel
                    // sizes.
                    assertEquals("on the arc", radius, Math.hypot(
                            child.getX() + child.getLayoutParams().width / 2f - centre.getX() - centre.getLayoutParams().width / 2f,
                            child.getY() + child.getLayoutParams().height / 2f - centre.getY() - centre.getLayoutParams().height / 2f), 2);
                }
            }
        }
        // Four orbit buttons plus four labels give 8 distinct positions. The centre is not
        // counted.
        assertEquals(8, places.size());
    }

    /** Prints the visible views of the activity's screen: class, id and text. */
    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not `VISIBLE`, and its whole subtree, is left out of the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up. An id with no entry name throws a RuntimeException,
        // which is skipped so the line prints without a name.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // An id with no resource name.
            }
        }
        // Text is added only when non-empty, so empty text views print just class and id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        // Children print one level deeper by adding two spaces to the indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
