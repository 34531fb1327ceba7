/*
 * Shows the multicast live settings screen: a title bar whose back button closes the screen, and
 * two rows that open the donation list and the donation settings.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.TitleBar;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.DonationListActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.DonationSettingActivity;

/**
 * The multicast live's settings screen.
 */
public class MultiCastSettingActivity extends BaseQuitActivity {

    public static void start(Context context, MultiCastConfig config) {
        context.startActivity(new Intent(context, MultiCastSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or the lookups find no rows.
        setContentView(R.layout.durec_multicast_setting_activity);
        // Back on the title bar finishes this activity and returns to the screen below.
        TitleBar.forActivity(this).setTitle(R.string.durec_multicast_settings).setBackListener(this::finish);
        // Each row opens its own donation screen from this activity.
        findViewById(R.id.multicast_donation_list).setOnClickListener(v -> DonationListActivity.start(this));
        findViewById(R.id.multicast_donation_setting).setOnClickListener(v -> DonationSettingActivity.start(this));
    }

    @Override
    public String getPageName() {
        // A fixed name for this screen.
        return "multicast_settings";
    }

    @Override
    protected String getAffinity() {
        // Gives the base activity the fixed affinity text multicast.
        return "multicast";
    }
}
