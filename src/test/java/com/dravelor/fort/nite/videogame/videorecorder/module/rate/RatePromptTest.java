/*
 * Tests the rate prompt's gating in `RateDialogLauncher` and the dialog shown by `RateActivity`.
 * `tryShowRateDialog` returns true only when the store package is installed, the show count in
 * `PreferenceHelper` is below three, and the last show time is not as recent as now. An accepted
 * call raises the count, and the activity start appears only after the main looper runs. The
 * dialog's buttons finish the activity and log a `settings_details` event through `StatsClient`.
 */
package com.dravelor.fort.nite.videogame.videorecorder.module.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.stats.sdk.core.StatsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void promptShowsStarsAndRateOpensStore() {
        installStore();
        // An accepted call raises the count from 0 to 1. `RateActivity` is started from the
        // application after 500 ms of looper time.
        assertTrue(RateDialogLauncher.tryShowRateDialog(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, PreferenceHelper.getRateShowCount());

        RateActivity activity = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.durec_rate_dialog_msg, app.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(R.id.durec_rate_msg)).getText().toString());
        // Two seconds of looper time let the stars fill up until the fifth is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.findViewById(R.id.durec_rate_star_five).isSelected());

        // No store or browser app resolves here: the toast says so, the rate still counts.
        dialog.findViewById(R.id.durec_rate_btn).performClick();
        // Running the looper after the click lets the posted store launch fail and its toast show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.durec_no_browser_app, "Google Play"), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Pressing rate sets the count to 4, above the limit of three that `showRules` checks, so
        // the prompt will not show again.
        assertEquals(4, PreferenceHelper.getRateShowCount());
        List<String> events = StatsClient.getInstance(app).getEvents();
        // The last logged event is the rate action, checked by its prefix only.
        assertTrue(events.get(events.size() - 1).startsWith("settings_details {\"action\":\"rate\""));
    }

    @Test
    public void closeIsReportedWithoutCounting() {
        // Built without an intent, the activity still shows its dialog, so the close button can be
        // tested alone.
        RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_rate_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        List<String> events = StatsClient.getInstance(app).getEvents();
        assertTrue(events.get(events.size() - 1).startsWith("settings_details {\"action\":\"rate_close\""));
        // Only the launcher raises the count, so closing a dialog opened directly leaves it at 0.
        assertEquals(0, PreferenceHelper.getRateShowCount());
    }

    @Test
    public void showRules() {
        // Store missing.
        assertFalse(RateDialogLauncher.tryShowRateDialog(app));
        // From here the store exists, so each following refusal comes from the count or the time.
        installStore();
        // Already shown three times.
        PreferenceHelper.setRateShowCount(3);
        // A count of 3 refuses the prompt even though the store is installed.
        assertFalse(RateDialogLauncher.tryShowRateDialog(app));
        // Shown earlier today.
        PreferenceHelper.setRateShowCount(1);
        // A last show time of now refuses the prompt and leaves the count at 1.
        PreferenceHelper.setRateLastShowTime(System.currentTimeMillis());
        assertFalse(RateDialogLauncher.tryShowRateDialog(app));
        assertEquals(1, PreferenceHelper.getRateShowCount());
        // Last shown yesterday.
        PreferenceHelper.setRateLastShowTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        assertTrue(RateDialogLauncher.tryShowRateDialog(app));
        assertEquals(2, PreferenceHelper.getRateShowCount());
        // The accepted call just stored a new last show time of now, so an immediate retry is
        // refused.
        assertFalse(RateDialogLauncher.tryShowRateDialog(app));
        // The accepted call's activity start shows only after the main looper runs, and none has
        // run here, so nothing is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
