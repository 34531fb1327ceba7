/*
 * Home screen that starts the recorder service, offers the floating record button, and switches
 * between three tab fragments in one content container. Tab buttons are built in onCreate from two
 * parallel arrays. Every selection, whether from a click, the launch intent or a new intent, goes
 * through selectTab, which highlights the button at the key's index and replaces the content
 * fragment. currentTab holds the shown key, so picking it again does nothing.
 */
package com.privaria.aiii.screen.recorder.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.videos.LocalVideoFragment;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.TitleBar;
import com.privaria.aiii.screen.recorder.main.settings.SettingsFragment;
import com.privaria.aiii.screen.recorder.main.videos.feed.VideoFeedActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.feed.LiveFeedFragment;

/**
 * The home: one tab per fragment the app has, chosen by the key_tab extra; an unknown key opens
 * the first tab. The title bar's icon opens the featured videos.
 */
public class HomeActivity extends BaseActivity {

    public static final String KEY_TAB = "key_tab";

    /** Tab keys in display order, with their titles. */
    private static final String[] TAB_KEYS = {"live", "localVideos", "settings"};
    /**
     * Indexed like TAB_KEYS, and both must stay in step with the cases in createTab. A key's index
     * picks its title and its button, and every key needs a case there or createTab gives no
     * fragment.
     */
    private static final int[] TAB_TITLES = {R.string.durec_live_tab, R.string.durec_guide_videos, R.string.durec_settings};

    private ViewGroup tabBar;
    private String currentTab;

    /**
     * A null or unknown tab opens the first tab, "live". A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside one.
     */
    public static void start(Context context, String tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_TAB, tab);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts the recorder service and, as a launch from "launcher", shows the
        // floating button or asks for the overlay permission when it is enabled but not granted.
        setContentView(R.layout.durec_home_activity);
        ((ScreenRecorderApplication) getApplication()).startRecordingService();
        ((ScreenRecorderApplication) getApplication()).showFloatingWindow(true, "launcher");
        TitleBar.forActivity(this).setTitle(R.string.app_name).setBackListener(this::finish)
                .setIcon(R.drawable.durec_shortcut_featured_videos, v -> VideoFeedActivity.start(this, "homePage"));
        tabBar = findViewById(R.id.durec_home_tabs);
        for (int i = 0; i < TAB_KEYS.length; i++) {
            String key = TAB_KEYS[i];
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.durec_home_tab, tabBar, false);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(v -> selectTab(key));
            tabBar.addView(tab);
        }
        // The launch extra may be missing; selectTab then falls back to the first tab.
        selectTab(getIntent().getStringExtra(KEY_TAB));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent; a new intent with no key
        // switches back to the first tab.
        setIntent(intent);
        selectTab(intent.getStringExtra(KEY_TAB));
    }


    private void selectTab(String key) {
        // Starts at the first tab so a null or unknown key lands there, while -1 only guards an
        // empty key list. For example, "settings" matches at 2 and null stays 0.
        int index = TAB_KEYS.length == 0 ? -1 : 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            if (TAB_KEYS[i].equals(key)) {
                index = i;
            }
        }
        // Reselecting the shown tab returns early, keeping its fragment instead of replacing it
        // with a fresh one.
        if (index < 0 || TAB_KEYS[index].equals(currentTab)) {
            return;
        }
        currentTab = TAB_KEYS[index];
        // Buttons were added in TAB_KEYS order, so child i is the button for key i.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        // commitAllowingStateLoss lets a switch from onNewIntent go through after state is saved;
        // such a switch may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.durec_home_content, createTab(currentTab))
                .commitAllowingStateLoss();
    }

    private static Fragment createTab(String key) {
        switch (key) {
            case "live":
                return new LiveFeedFragment();
            case "localVideos":
                return new LocalVideoFragment();
            case "settings":
                return SettingsFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public String getPageName() {
        return "home";
    }
}
