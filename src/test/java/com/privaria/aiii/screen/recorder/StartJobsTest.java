/*
 * Checks the app's start-up flow under Robolectric, from the launcher through the consent screen
 * to the welcome page. Each step reads the intent an activity started from its shadow and builds
 * the next activity from that intent. The consent choice is stored through ConsentPrefs, read back
 * through ConsentManager and reported as stats events, so a later launch goes straight to the
 * welcome page. Further tests cover the consent request's skip rule by locale, the privacy and
 * user-plan pages, quit broadcasts limited by affinity, and the home screen's tab and title bar.
 */
package com.privaria.aiii.screen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.videos.feed.VideoFeedActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.feed.LiveFeedFragment;
import com.privaria.aiii.screen.recorder.ui.FontTextView;
import com.stats.sdk.core.StatsClient;
import com.telnemex.gdpr.ConsentManager;
import com.telnemex.gdpr.ConsentPrefs;
import com.telnemex.gdpr.GdprIds.GdprLayoutIds;
import com.telnemex.gdpr.GdprIds.GdprViewIds;
import com.telnemex.gdpr.ui.ConsentActivity;
import com.telnemex.gdpr.ui.PrivacyDetailActivity;
import com.telnemex.gdpr.ui.UserPlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

    /** The consent flags live in static fields across tests: each test starts from a fresh install. */
    @Before
    public void freshInstall() {
        // Every test starts with ad personalization off and data sharing on; a test that wants the
        // welcome page straight away turns personalization on first.
        ConsentPrefs.setAdPersonalized(RuntimeEnvironment.getApplication(), false);
        ConsentPrefs.setDataSharingAllowed(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void consentIsRememberedAndReported() {
        // setup() drives create, start and resume, so the launcher has already started its next
        // activity when its shadow is read.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start or null.
        Intent consentIntent = shadowOf(welcome).getNextStartedActivity();
        // The consent screen is built from the launcher's own intent, so any extras the launcher
        // put on it reach the screen.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, consentIntent).setup().get();
        assertFalse(ConsentManager.isAdPersonalized(welcome));
        // The click stores the flag at once; the next assertion passes with no looper idle.
        consent.findViewById(GdprViewIds.btn_agree).performClick();
        assertTrue(ConsentManager.isAdPersonalized(welcome));

        // The checks count back from the end of the list: the show event must be second to last
        // and the agree-button event last, so any event logged after the click would break them.
        List<String> events = StatsClient.getInstance(welcome).getEvents();
        assertTrue(events.get(events.size() - 2).startsWith("gdpr_csrc {\"pgt\":\"main\",\"act\":\"sh\"}"));
        assertTrue(events.get(events.size() - 1).contains("\"vt\":\"main_btn\""));

        // A second launch shows the welcome page at once, with no consent screen.
        Activity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs anything the second launcher posted to the main looper before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // null means the second launch started no activity, so no consent screen opened.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.findViewById(R.id.durec_welcome_view1).isShown());
    }

    @Test
    public void welcomePageShowsTheMockNotificationAndTheArc() {
        // With personalization already stored, the launcher stays on its welcome page rather than
        // opening the consent screen.
        ConsentPrefs.setAdPersonalized(RuntimeEnvironment.getApplication(), true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(welcome.getString(R.string.durec_recorder_noti_ready),
                ((TextView) welcome.findViewById(R.id.durec_cn_title)).getText().toString());
        ViewGroup page = welcome.findViewById(R.id.durec_welcome_view1);
        List<String> labels = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        // Only direct children of the page are read: FontTextView children become labels in layout
        // order, FrameLayout children become the arc's buttons, and any other view is ignored.
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof FontTextView) {
                labels.add(((TextView) child).getText().toString());
                // Each label must carry a non-null typeface.
                assertTrue(((TextView) child).getTypeface() != null);
            } else if (child instanceof FrameLayout) {
                buttons.add(child);
            }
        }
        // Exactly four labels in this order; an extra FontTextView on the page or a reordering
        // fails the comparison.
        assertEquals(List.of(welcome.getString(R.string.durec_recorder_noti_start),
                welcome.getString(R.string.durec_guide_videos), welcome.getString(R.string.durec_record_toolbox),
                welcome.getString(R.string.durec_start_live)), labels);
        // The centre button sits at the right edge; its four sub-buttons open to its left, top to bottom.
        View centre = buttons.get(0);
        // buttons needs at least five entries: index 0 is the centre and indexes 1 to 4 are the
        // sub-buttons; subList(1, 5) throws if fewer were found.
        for (View sub : buttons.subList(1, 5)) {
            assertTrue(sub.getX() < centre.getX());
        }
        // Unequal y for the first and last sub-button shows the four are spread vertically rather
        // than sitting in one row.
        assertTrue(buttons.get(1).getY() != buttons.get(4).getY());
    }

    @Test
    public void backOnConsentClosesTheLauncherAndStoresNothing() {
        // The controller is kept so the launcher's finishing state can be read after the consent
        // screen has gone.
        ActivityController<WelcomeActivity> launcher = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent consentIntent = shadowOf(launcher.get()).getNextStartedActivity();
        // Turned first: the recreated consent screen still reports to the launcher.
        Robolectric.buildActivity(ConsentActivity.class, consentIntent).setup().recreate().get().onBackPressed();
        // The launcher finishing shows that back on the recreated screen still reached it, and the
        // flag stays false because nothing was agreed to.
        assertTrue(launcher.get().isFinishing());
        assertFalse(ConsentManager.isAdPersonalized(launcher.get()));
    }

    @Test
    public void skipIsAllowedOnlyWhereConsentDoesNotApply() {
        List<Boolean> results = new ArrayList<>();
        // A bare Activity hosts the request, so anything the request starts can be read from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Locale.setDefault changes the whole process; the default locale is the only thing that
        // differs between the two requests.
        Locale.setDefault(Locale.US);
        // Under the US locale a request that allows skipping answers true through the callback at
        // once and starts no activity.
        ConsentManager.createRequest(host).setAllowSkip(true).show(results::add);
        assertEquals(List.of(true), results);
        assertNull(shadowOf(host).getNextStartedActivity());

        Locale.setDefault(Locale.GERMANY);
        // Under the German locale the same request starts ConsentActivity instead and leaves the
        // callback unanswered, so results still holds only the earlier true.
        ConsentManager.createRequest(host).setAllowSkip(true).show(results::add);
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, results.size());
    }

    @Test
    public void termsLinkOpensThePrivacyPage() {
        // The request is shown before ConsentActivity is built, and that activity gets no intent
        // of its own here.
        ConsentManager.createRequest(Robolectric.buildActivity(Activity.class).get()).show(result -> { });
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        consent.findViewById(GdprViewIds.tv_terms).performClick();
        Intent privacy = shadowOf(consent).getNextStartedActivity();
        assertEquals(PrivacyDetailActivity.class.getName(), privacy.getComponent().getClassName());

        // Without a pri_url extra the page loads its bundled asset page into the WebView.
        Activity page = Robolectric.buildActivity(PrivacyDetailActivity.class, privacy).setup().get();
        WebView webView = page.findViewById(GdprViewIds.wv_content);
        assertEquals("file:///android_asset/default_privacy_content.html", shadowOf(webView).getLastLoadedUrl());

        // With a pri_url extra the page loads that address instead of the asset page.
        Intent remote = new Intent(RuntimeEnvironment.getApplication(), PrivacyDetailActivity.class)
                .putExtra("pri_url", "http://127.0.0.1/privacy");
        page = Robolectric.buildActivity(PrivacyDetailActivity.class, remote).setup().get();
        assertEquals("http://127.0.0.1/privacy",
                shadowOf((WebView) page.findViewById(GdprViewIds.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void userPlanToggleIsStoredOnPause() {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // start takes the layout to inflate: the first run uses the library's layout id and the
        // second an app layout, and both must contain the toggle and content ids.
        UserPlanActivity.start(host, GdprLayoutIds.gdpr_activity_user_plan);
        ActivityController<UserPlanActivity> plan =
                Robolectric.buildActivity(UserPlanActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ImageView toggle = plan.get().findViewById(GdprViewIds.iv_toggle);
        TextView content = plan.get().findViewById(GdprViewIds.tv_content);
        // The toggle starts selected with the agree text, matching the data-sharing flag that
        // freshInstall set to true.
        assertTrue(toggle.isSelected());
        assertEquals(host.getString(R.string.gdpr_user_plan_content), content.getText().toString());

        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertEquals(host.getString(R.string.gdpr_user_plan_content_deny), content.getText().toString());
        // Driving pause, stop and destroy stores the deselected state, which the second instance
        // then reads back.
        plan.pause().stop().destroy();

        UserPlanActivity.start(host, R.layout.gdpr_activity_user_plan_custom);
        // Built without the started intent, this instance shows whatever toggle state was stored.
        UserPlanActivity again = Robolectric.buildActivity(UserPlanActivity.class).setup().get();
        assertFalse(((ImageView) again.findViewById(GdprViewIds.iv_toggle)).isSelected());
    }

    @Test
    public void quitBroadcastsFinishByAffinity() {
        // Both activities register during setup, but affinity is only set afterwards, so the quit
        // check must read getAffinity when the broadcast arrives.
        QuitActivity a = Robolectric.buildActivity(QuitActivity.class).setup().get();
        a.affinity = "a";
        QuitActivity b = Robolectric.buildActivity(QuitActivity.class).setup().get();
        b.affinity = "b";
        // Only the activity whose affinity is "a" finishes; the broadcast is delivered through the
        // main looper, hence the idle.
        BaseQuitActivity.sendQuitInclude("a");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertFalse(b.isFinishing());
        // sendQuitAll, given b as its context, finishes b as well, whatever its affinity.
        BaseQuitActivity.sendQuitAll(b);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void homeOpensOnTheAskedTabOrTheFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // An unknown tab name passes through unchanged in the extra; the home then falls back to
        // its first tab, a LiveFeedFragment, and marks the first tab view selected.
        HomeActivity.start(host, "unknown");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("unknown", intent.getStringExtra(HomeActivity.KEY_TAB));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.durec_home_content)
                instanceof LiveFeedFragment);
        assertTrue(((ViewGroup) home.findViewById(R.id.durec_home_tabs)).getChildAt(0).isSelected());
    }

    @Test
    public void titleBarOnTheHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.app_name),
                ((TextView) home.findViewById(R.id.durec_title)).getText().toString());
        // A finishing activity still records the activities it starts, so the icon check below
        // works after back.
        home.findViewById(R.id.durec_back).performClick();
        assertTrue(home.isFinishing());
        // Its icon opens the featured videos from the home.
        home.findViewById(R.id.durec_icon).performClick();
        Intent feed = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoFeedActivity.class.getName(), feed.getComponent().getClassName());
        // The feed is told where it was opened from through the "form" extra, set to "homePage"
        // here.
        assertEquals("homePage", feed.getStringExtra("form"));
    }

    /**
     * Minimal BaseQuitActivity whose affinity each test sets per instance.
     */
    public static class QuitActivity extends BaseQuitActivity {
        String affinity;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it applies when the window is created.
            setTheme(android.R.style.Theme_Material_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected String getAffinity() {
            return affinity;
        }

        @Override
        public String getPageName() {
            return "quit";
        }
    }
}
