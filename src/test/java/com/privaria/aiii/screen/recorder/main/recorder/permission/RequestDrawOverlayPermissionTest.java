/*
 * Covers the screen that asks for the draw-over-other-apps permission. requestFromHome checks that
 * opening the home starts that screen and returns its intent, which the tests reuse. dialogMessage
 * builds a fresh screen for each call, so the explanation it shows reflects the device maker set
 * just before. Other tests walk the grant and denial paths through the settings page's activity
 * result.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestDrawOverlayPermissionTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The home, as the program opens it, asks for the permission it lacks. */
    Intent requestFromHome() {
        // Robolectric's overlay permission is not granted here, so opening the home starts the
        // request screen as its next activity.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestDrawOverlayPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    String dialogMessage(Intent request) {
        Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class, request).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new activity is built on every call, and the latest dialog's message text is read from
        // it.
        return ((TextView) dialog.findViewById(R.id.emoji_message)).getText().toString();
    }

    @Test
    public void dialogTellsTheStepForTheRom() {
        Intent request = requestFromHome();
        // The home tags its request with "launcher" in the bundle's "from" key.
        assertEquals("launcher", request.getBundleExtra("bundle").getString("from"));
        ShadowBuild.setManufacturer("Xiaomi");
        // Each manufacturer string gets its own wording of the settings step, and the test checks
        // a phrase from each.
        assertTrue(dialogMessage(request).contains("Display pop-up window"));
        ShadowBuild.setManufacturer("OPPO");
        assertTrue(dialogMessage(request).contains("floating window permission"));
        ShadowBuild.setManufacturer("Google");
        assertTrue(dialogMessage(request).contains("display over other apps"));
    }

    @Test
    public void grantShowsTheFloatingButton() {
        Activity activity = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class, requestFromHome()).setup().get();
        // The positive button opens the overlay settings page, after a looper idle, and the screen
        // stays open while it waits for the result.
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertFalse(activity.isFinishing());

        // Permission is granted before the result comes back, so the check on return sees it; the
        // floating button then shows, a toast asks to try again, and the screen finishes.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(FloatWindowHelper.getInstance(app).isShowing());
        assertEquals("Floating window on. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redmiGoesStraightToTheSettingsAndADenialFromTheGuideOpensTheHome() {
        // With this model set, the screen skips the dialog and opens a settings page addressed to
        // the app's own package.
        ShadowBuild.setModel("Redmi Note 8");
        Bundle bundle = new Bundle();
        bundle.putString("from", "guide");
        RequestDrawOverlayPermissionActivity.start(app, bundle);
        Activity activity = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A cancelled result on a request that came from the guide sends the user to the home's
        // local videos tab and finishes the screen.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("localVideos", home.getStringExtra(HomeActivity.KEY_TAB));
        assertTrue(activity.isFinishing());
    }
}
