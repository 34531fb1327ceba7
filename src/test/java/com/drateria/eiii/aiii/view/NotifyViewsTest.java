/*
 * Covers several notify UI pieces in a Robolectric app: NotifySimplePushActivity finishing when it
 * has no item, SplashContainerView's countdown, button layer and dismiss reasons,
 * NotifyClickHelper's local broadcast, and BitmapUtils' sampled decode and dp conversion. Splash
 * tests inflate the layout into a plain Activity, give it an intent with a "tooltype" extra and a
 * DownloadInfo parsed by Gson, and move time forward by running main looper tasks. Dismiss reasons
 * are collected as integers in the order the view reports them.
 */
package com.drateria.eiii.aiii.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.eiii.aiii.R;
import com.drateria.eiii.aiii.util.BitmapUtils;
import com.drateria.eiii.aiii.util.NotifyClickHelper;
import com.google.gson.Gson;
import com.privaria.aiii.screen.recorder.SdkTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** J5 the dialog without an item, J6 the splash view, J7 the click broadcast, J8 the sampled decode. */
@RunWith(RobolectricTestRunner.class)
public class NotifyViewsTest {

    @Test
    public void dialogFinishesWithoutAnItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifySimplePushActivity.class);
        // No extra_notify_id at all makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(NotifySimplePushActivity.class, intent).setup().get().isFinishing());
        intent.putExtra("extra_notify_id", "unknown");
        // An id with no stored item finishes the activity as well.
        assertTrue(Robolectric.buildActivity(NotifySimplePushActivity.class, intent).setup().get().isFinishing());
    }

    private static SplashContainerView splash(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashContainerView view = (SplashContainerView) LayoutInflater.from(activity)
                .inflate(R.layout.notify_splash_container, null);
        activity.setContentView(view);
        // The intent's "tooltype" extra decides whether the button layer is shown.
        view.setNotifyIntent(intent);
        return view;
    }

    private static DownloadInfo item(String listenerKey) {
        // Gson parses this single-quoted JSON leniently. listenerKey picks the NotifyManager
        // listener that receives clicks, and durationMs 3000 gives the three-second countdown
        // checked below.
        return new Gson().fromJson("{id:'s1',listenerKey:'" + listenerKey + "',config:{type:'splash',durationMs:3000,"
                + "button:{text:'Open',textColor:-1},share:{channels:[]}},image:{url:'http://127.0.0.1/none.png'}}",
                DownloadInfo.class);
    }

    /** Runs the main looper's tasks one by one (the progress animation's frames among them) up to a time. */
    private static void runUntil(long uptimeMillis) {
        // Runs one queued task at a time until SystemClock reaches the target, so the timer text
        // can be read at intermediate times.
        while (SystemClock.uptimeMillis() < uptimeMillis) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void splashCountsDownAndDismisses() {
        SplashContainerView view = splash(new Intent().putExtra("tooltype", "gp"));
        List<Integer> reasons = new ArrayList<>();
        view.setDismissCallback(reasons::add);
        TextView timer = view.findViewById(R.id.btn_splash_timer);
        long start = SystemClock.uptimeMillis();
        view.setNotifyItemWithCountDown(item("none"));
        runUntil(start + 100);
        // The remaining time is shown rounded up to whole seconds: 3000 − 100 = 2900 ms shows
        // "3s", and 3000 − 1100 = 1900 ms shows "2s" below. The button text "Open" is shown
        // upper-cased.
        assertEquals("3s", timer.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_layer).getVisibility());
        assertEquals("OPEN", ((TextView) view.findViewById(R.id.btn_splash_ok)).getText().toString());
        runUntil(start + 1100);
        assertEquals("2s", timer.getText().toString());
        assertEquals(List.of(), reasons);
        // Idling three more seconds passes the 3000 ms end, and the countdown dismisses once with
        // reason 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(3), reasons);

        // A second item on the same view counts down from its own start.
        start = SystemClock.uptimeMillis();
        // The second item restarts at "3s" and adds no reason within its first 100 ms.
        view.setNotifyItemWithCountDown(item("none"));
        runUntil(start + 100);
        assertEquals("3s", timer.getText().toString());
        assertEquals(List.of(3), reasons);
    }

    @Test
    public void splashButtonsGiveTheirReasons() {
        SplashContainerView view = splash(new Intent().putExtra("tooltype", "non_act"));
        List<Integer> reasons = new ArrayList<>();
        view.setDismissCallback(reasons::add);
        view.setNotifyItem(item("none"));
        // "non_act" hides the button layer. Clicking ok anyway still reports reason 4.
        assertEquals("no button for non_act", View.GONE, view.findViewById(R.id.button_layer).getVisibility());
        view.findViewById(R.id.btn_splash_ok).performClick();
        // The listener returns true only for id "s1", which every item from item() uses.
        NotifyManager.setListener("app", (id, extra) -> "s1".equals(id));
        view.setNotifyItem(item("app"));
        view.findViewById(R.id.btn_splash_ok).performClick();
        view.findViewById(R.id.btn_splash_skip).performClick();
        view.setNotifyItem(null);
        // The four actions in order (ok with no listener key, ok with the "app" listener, skip, a
        // null item) report 4, 1, 2 and 3.
        assertEquals(List.of(4, 1, 2, 3), reasons);
    }

    @Test
    public void toolboxClickIsBroadcastLocally() {
        List<Intent> got = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.dianxinos.action.ACTION_TOOLBOX_HANDLE_CLICK"));
        // An empty tooltype sends pkg "splash.ok" with tag "tsplash" and the url. A non-empty
        // tooltype such as "gp" is passed through as pkg.
        NotifyClickHelper.sendToolboxClick("ok", "", "http://127.0.0.1/x");
        NotifyClickHelper.sendToolboxClick("ok", "gp", null);
        // Local broadcasts are delivered through the main looper, so it is idled before reading
        // got.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("splash.ok", got.get(0).getStringExtra("pkg"));
        assertEquals("tsplash", got.get(0).getStringExtra("tag"));
        assertEquals("http://127.0.0.1/x", got.get(0).getStringExtra("url"));
        assertEquals("gp", got.get(1).getStringExtra("pkg"));
    }

    @Test
    public void decodeSamplesTheLongerSideDownToTheLimit() throws Exception {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap("stubs/notify-data/notify_image.png", 100);
        assertNotNull(bitmap);
        // The decoded image is 100 by 50: the longer side is brought down to the 100 limit and the
        // aspect ratio is kept.
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        File square = File.createTempFile("square", ".png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", square);
        // A 400 by 400 square also comes out 100 wide.
        assertEquals(100, BitmapUtils.decodeSampledBitmap(square.getPath(), 100).getWidth());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxKeepsTheDensitysFraction() throws Exception {
        // Zeroes the static sDensity before the call, so the result comes from the hdpi
        // configuration: density 1.5 × 10 dp = 15 px.
        SdkTestHelper.setStatic(BitmapUtils.class, "sDensity", (byte) 0);
        assertEquals(15, BitmapUtils.dpToPx(RuntimeEnvironment.getApplication(), 10));
    }
}
