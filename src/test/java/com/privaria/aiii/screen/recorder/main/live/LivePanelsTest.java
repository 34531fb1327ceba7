/*
 * Tests the floating comment panels shown during a live. The multi-platform panel totals comment
 * counts over its enabled platforms and refuses to switch off the last one. A live started through
 * the TAMAGO config shows a panel with the horizontal count and keeps its session running. Both
 * panel kinds expand on a tap and stay expanded across an orientation change. Panels are added as
 * windows, so each test reads the newest view from the shadow window manager.
 */
package com.privaria.aiii.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.ui.panel.MultiPlatformHistoricalPanel;
import com.privaria.aiii.screen.recorder.main.live.common.ui.panel.SinglePlatformHistoricalPanel;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePanelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before every test so show() can add panels as floating windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private View shownPanel() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added is the panel just shown, provided show() added its window at once.
        return views.get(views.size() - 1);
    }

    private String count(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void theMultiPanelCountsTheEnabledPlatformsAndKeepsOneOn() {
        MultiLiveInfo info = new MultiLiveInfo();
        // Platforms 1 and 4 are enabled; the listener records each toggle as platform:checked.
        info.setPlatformEnabled(1, true);
        info.setPlatformEnabled(4, true);
        MultiPlatformHistoricalPanel panel = new MultiPlatformHistoricalPanel(app, info);
        List<String> toggles = new ArrayList<>();
        panel.setListener((platform, checked) -> toggles.add(platform + ":" + checked));
        panel.show();
        View view = shownPanel();
        // Only the icons of enabled platforms show, and this one is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.fb_chat_enable_icon).getVisibility());

        panel.setYoutubeCommentCount(5);
        panel.setTwitchCommentCount(2);
        // Both platforms enabled: 5 + 2 = 7.
        assertEquals("7 comments", count(view, R.id.live_comment_counts));

        view.findViewById(R.id.ytb_chat_enable_icon).performClick();
        // Switching platform 1 off drops its 5, leaving 2.
        assertEquals("2 comments", count(view, R.id.live_comment_counts));
        view.findViewById(R.id.twitch_chat_enable_icon).performClick();
        // Switching off the last enabled platform is refused with a toast, the count stays at 2
        // and no toggle is reported.
        assertEquals("Keep at least one platform", ShadowToast.getTextOfLatestToast());
        assertEquals("2 comments", count(view, R.id.live_comment_counts));
        view.findViewById(R.id.ytb_chat_enable_icon).performClick();
        view.findViewById(R.id.twitch_chat_enable_icon).performClick();
        // Platform 1 back on, then 4 off, is allowed because 1 stays on; the refused tap left no
        // entry between 1:false and 1:true.
        assertEquals(Arrays.asList("1:false", "1:true", "4:false"), toggles);
    }

    @Test
    public void aTamagoLiveKeepsItsSessionWhenItsPanelShows() {
        AccountRepository.getInstance(app).signIn(1, "YouTube", null);
        ((MultiCastConfig) LiveManager.getLive(LiveManager.LiveType.TAMAGO)).select(1);
        ((MultiCastLiveController) LiveManager.getCurrent()).start();
        shadowOf(Looper.getMainLooper()).idle();
        // A TAMAGO live still shows a panel with the horizontal count, and the live keeps running
        // as that type.
        assertNotNull(shownPanel().findViewById(R.id.live_comment_counts_horizontal));
        assertTrue(LiveManager.isLiveType(LiveManager.LiveType.TAMAGO) && LiveManager.isLiveRunning());
        // This class has no teardown, so the session is released here.
        LiveManager.release(null);
    }

    @Test
    public void panelsExpandOnATapAndStayOpenWhenTurned() {
        SinglePlatformHistoricalPanel single = new SinglePlatformHistoricalPanel(app);
        single.show();
        View view = shownPanel();
        single.setCommentCount(3);
        // The count text is set while the panel is collapsed, but its view stays invisible until a
        // tap.
        assertEquals("3 comments", count(view, R.id.live_comment_counts_horizontal));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.live_comment_counts_horizontal).getVisibility());
        // A tap expands the panel, showing the count and the right-side icon.
        view.performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.live_comment_counts_horizontal).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.live_historical_comment_icon_horizontal_right).getVisibility());

        MultiLiveInfo info = new MultiLiveInfo();
        info.setPlatformEnabled(1, true);
        MultiPlatformHistoricalPanel multi = new MultiPlatformHistoricalPanel(app, info);
        multi.show();
        View multiView = shownPanel();
        // A tap also expands the multi panel, showing its icon and count container.
        multiView.performClick();
        assertEquals(View.VISIBLE, multiView.findViewById(R.id.enable_icon_and_comment_count_container).getVisibility());

        // A copy of the current configuration with landscape orientation is delivered through the
        // application.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(landscape);
        assertEquals(View.VISIBLE, multiView.findViewById(R.id.enable_icon_and_comment_count_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.live_comment_counts_horizontal).getVisibility());
        // After the turn both panels stay expanded, and the single panel shows its left-side icon.
        assertEquals(View.VISIBLE, view.findViewById(R.id.live_historical_comment_icon_horizontal_left).getVisibility());
    }
}
