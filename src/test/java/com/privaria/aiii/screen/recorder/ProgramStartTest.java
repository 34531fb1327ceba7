package com.privaria.aiii.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.telnemex.gdpr.ConsentPrefs;
import com.telnemex.gdpr.GdprIds.GdprViewIds;
import com.telnemex.gdpr.ui.ConsentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program as a phone's launcher would and follows each screen's main button:
 * launcher → consent → agree → welcome → home. Run alone, it is the README's start command and
 * prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    /** A new install: no consent stored yet (the flags live in static fields across tests). */
    @Before
    public void freshInstall() {
        ConsentPrefs.setAdPersonalized(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void launchAgreeWelcomeHome() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup();
        Activity welcome = controller.get();
        print(welcome);

        // First launch: the consent screen comes first.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(ConsentActivity.class, next).setup().get();
        print(consent);
        assertEquals(welcome.getString(R.string.app_name),
                ((TextView) consent.findViewById(GdprViewIds.tv_app_name)).getText().toString());
        consent.findViewById(GdprViewIds.btn_agree).performClick();
        assertTrue(consent.isFinishing());

        // Agreed: the welcome page shows; a tap on it opens the home.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View welcomeView = welcome.findViewById(R.id.durec_welcome_view1);
        assertNotNull(welcomeView);
        print(welcome);
        welcomeView.performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        print(Robolectric.buildActivity(HomeActivity.class, home).setup().get());
    }

    /** Prints the visible views of the activity's screen: class, id and text. */
    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // An id with no resource name.
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
