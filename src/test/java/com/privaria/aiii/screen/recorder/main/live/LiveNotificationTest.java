/*
 * Follows a multicast live session through its notification. The test signs in, selects platform 1
 * and starts the controller, then reads the posted notification's RemoteViews and the floating
 * windows in the shadow window manager. Each notification button is pressed by sending its action
 * to Receiver directly, after which the button icons and the number of comment panels are checked
 * again. LiveManager holds the session through static calls, so tearDown releases it after each
 * test.
 */
package com.privaria.aiii.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.Receiver;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveNotificationTest {
    /**
     * Prefix of every notification action; the receiver gets this plus stop, pause, resume or
     * comment.
     */
    private static final String ACTIONS = "com.dravelor.fort.nite.videogame.videorecorder.live.notification.";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Releasing with null ends whatever session a test left in LiveManager.
        LiveManager.release(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null once the notification is cancelled, which the stop check relies on.
        return shadowOf(manager).getNotification(NotificationProvider.NOTIFICATION_ID);
    }

    private List<Integer> buttons() {
        // Inflates the notification's content RemoteViews into a throwaway parent so its children
        // can be inspected.
        View view = posted().contentView.apply(app, new FrameLayout(app));
        ViewGroup group = view.findViewById(R.id.durec_noti_buttons);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each button keeps its icon in an action_view child, and the resource id the drawable
            // was made from tells which selector it shows.
            ImageView icon = group.getChildAt(i).findViewById(R.id.action_view);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private void tap(String action) {
        // Sends the action intent straight to the receiver, standing in for a tap on the
        // notification button, then idles the main looper.
        new Receiver().onReceive(app, new Intent(ACTIONS + action));
        idle();
    }

    /** The floating comment panels shown: one platform's panel has the horizontal count. */
    private int commentPanels() {
        int panels = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // A view without the horizontal count adds 0, so other floating windows are not
            // counted.
            panels += view.findViewById(R.id.live_comment_counts_horizontal) != null ? 1 : 0;
        }
        return panels;
    }

    @Test
    public void aStartedLiveShowsItsNotificationWhoseButtonsDriveTheSession() {
        // Overlay permission lets the comment panel be added as a floating window.
        ShadowSettings.setCanDrawOverlays(true);
        // Platform 1 is signed in before select(1) ticks it in the multicast config.
        AccountRepository.getInstance(app).signIn(1, "YouTube", null);
        ((MultiCastConfig) LiveManager.getLive(LiveManager.LiveType.MULTICAST)).select(1);
        MultiCastLiveController controller = (MultiCastLiveController) LiveManager.getCurrent();
        controller.start();
        idle();

        assertEquals(1, commentPanels());
        assertEquals("com.dravelor.fort.nite.videogame.videorecorder.LiveNotification", posted().getChannelId());
        // Tapping the notification body sends the stop action.
        assertEquals(ACTIONS + "stop", shadowOf(posted().contentIntent).getSavedIntent().getAction());
        // Four buttons in this order: stop, pause, comment, tools.
        assertEquals(Arrays.asList(R.drawable.durec_livefloat_stoplive_selector, R.drawable.durec_livefloat_pause_selector,
                R.drawable.durec_livefloat_comment_selector, R.drawable.durec_livefloat_tools_selector), buttons());

        // Pause swaps the second button to the resume icon.
        tap("pause");
        assertEquals(R.drawable.durec_livefloat_resume_selector, (int) buttons().get(1));

        // The first comment tap closes the panel and marks comments closed; the second tap below
        // opens it again.
        tap("comment");
        assertFalse(LiveManager.getLiveStatus().isCommentOpen());
        assertEquals(0, commentPanels());
        assertEquals(R.drawable.durec_livefloat_comment_close_selector, (int) buttons().get(2));

        tap("comment");
        assertEquals(1, commentPanels());
        tap("resume");
        assertEquals(R.drawable.durec_livefloat_pause_selector, (int) buttons().get(1));

        // Stop ends the session, cancels the notification, clears the current controller and
        // removes the panel.
        tap("stop");
        assertFalse(LiveManager.isLiveRunning());
        assertNull(posted());
        assertNull(LiveManager.getCurrent());
        assertEquals(0, commentPanels());
    }
}
