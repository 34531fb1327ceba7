/*
 * Checks that SceneManager notices a game coming to the foreground and offers a guide notification
 * whose click leads to recording. comesUp installs a package with a chosen category, records a
 * foreground usage event for it, and advances the main looper so the manager polls. A productivity
 * app draws no notification, while a game draws exactly one naming it. The test then follows the
 * click through Receiver's two broadcasts to a recorder start that stops at the permission prompt.
 */
package com.privaria.aiii.screen.recorder.main.scene.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.main.recorder.permission.RecordPermissionPromptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** An installed app of the category that comes to the foreground now, and one poll of the scene manager. */
    void comesUp(String packageName, String label, int category) throws InterruptedException {
        // The label and category are set on the ApplicationInfo, because the notification text
        // shows the label and only games get a guide.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.category = category;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The manager reads the events up to the wall clock's now, which must have passed the event.
        Thread.sleep(2);
        // Idling for two seconds lets any polls scheduled inside that span run after the event is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void gameInForegroundGetsGuideWhoseClickStartsRecording() throws InterruptedException {
        // Resets SceneManager's static started flag, which can outlive a single test in the same
        // runtime, so that init starts fresh.
        ReflectionHelpers.setStaticField(SceneManager.class, "started", false);
        SceneManager.init(app);
        comesUp("com.example.notes", "Notes", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        // After a non-game, no notification at all may be posted.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        comesUp("com.example.racing", "Racing", ApplicationInfo.CATEGORY_GAME);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Playing Racing? Open to record it.",
                ((TextView) posted.get(0).contentView.apply(app, null).findViewById(R.id.durec_cn_content)).getText().toString());

        // The click goes through NOTIFICATION_CLICK to SCENE_GUIDE_CLICK, which has the recorder start recording.
        new Receiver().onReceive(app, shadowOf(posted.get(0).contentIntent).getSavedIntent());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first receive sends a broadcast; the last one sent is fed back in so the second step
        // starts the recorder service.
        new Receiver().onReceive(app, sent.get(sent.size() - 1));
        Intent start = shadowOf(app).getNextStartedService();
        // Audio permission is granted so the service gets past its audio check and reaches the
        // screen-capture request.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RecorderService recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        assertEquals(RecorderService.STATE_REQUESTING, recorder.getState());
        assertEquals(RecordPermissionPromptActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
