package com.privaria.aiii.screen.recorder.main.scene.core;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.ui.notification.NotificationFactory;
import com.privaria.aiii.screen.recorder.ui.notification.NotificationInfo;

/**
 * Scenes: with usage access, watches which app comes to the foreground. When a game comes up it
 * posts the scene guide naming it; the guide's click (SCENE_GUIDE_CLICK) runs its type's action.
 */
public class SceneManager {
    /**
     * The scene guide's click action; onGuideClick handles it.
     */
    public static final String ACTION_GUIDE_CLICK = "com.privaria.aiii.screen.recorder.action.SCENE_GUIDE_CLICK";
    /** A game came up: its guide starts recording. */
    public static final String TYPE_GAME = "game";
    /**
     * Poll period in milliseconds.
     */
    private static final long INTERVAL = 2000;

    /**
     * Main-thread state: set in init and read and changed only by check on the main looper.
     */
    private static boolean started;
    private static String foreground;
    private static long checkedUntil;

    /** Starts watching, once. */
    public static void init(Context context) {
        if (started) {
            return;
        }
        // Set before scheduling, so a second init never starts a second polling loop.
        started = true;
        Context app = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        // Events from before init are skipped; the first check covers only the first 2 seconds.
        checkedUntil = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check(app);
                // Reschedules itself, so polling goes on for the life of the process.
                handler.postDelayed(this, INTERVAL);
            }
        }, INTERVAL);
    }

    /** Reads the usage events since the last check; a game newly in the foreground gets its guide. */
    private static void check(Context context) {
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .queryEvents(checkedUntil, now);
        // Moved forward before the events are read, so each time span is queried once and no event
        // is seen twice.
        checkedUntil = now;
        String top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            // Only the last app moved to the foreground in the span counts.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        // The same app coming up again, or a span with no foreground move, posts nothing. A guide
        // is posted only when the top app changes.
        if (top == null || top.equals(foreground)) {
            return;
        }
        // Stored before the game check, so a non-game app also resets the watch. Returning to a
        // game after it posts the guide again.
        foreground = top;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(top, 0);
            // Android O and later mark games by category; earlier versions use the FLAG_IS_GAME
            // flag.
            boolean game = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? info.category == ApplicationInfo.CATEGORY_GAME : (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
            NotificationInfo guide = game ? NotificationFactory.createSceneGuide(context,
                    context.getString(R.string.durec_scene_guide_game, pm.getApplicationLabel(info)), TYPE_GAME) : null;
            if (guide != null) {
                guide.show(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Uninstalled since: no guide.
        }
    }

    /** The guide's action by its type. */
    public static void onGuideClick(Context context, String type) {
        // Any type other than TYPE_GAME does nothing.
        if (TYPE_GAME.equals(type)) {
            context.startService(new Intent(context, RecorderService.class).setAction(RecorderService.ACTION_RECORD));
        }
    }
}
