/*
 * A guide screen whose one action opens the PayPal edit screen tagged from_guide and then closes
 * itself. Because the guide has already finished, pressing back on the edit screen does not return
 * to it.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.donation.DonationTracker;

/** Explains live donations and leads to setting the PayPal account that receives them. */
public class YoutubeLiveRewardGuideActivity extends BaseQuitActivity {

    /**
     * No NEW_TASK flag is added, so the context passed in is expected to be an activity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, YoutubeLiveRewardGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_reward_guide_activity);
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_reward_guide_title);
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
        findViewById(R.id.reward_guide_go).setOnClickListener(v -> {
            // The flag passed on is the inverse of DonationTracker's limited mark, so the edit
            // screen shows its limited tip exactly when that mark would show.
            PaypalAccountEditActivity.start(this, "from_guide", !DonationTracker.shouldShowLimitedMark());
            finish();
        });
    }

    @Override
    public String getPageName() {
        return "YoutubeLiveRewardGuideActivity";
    }

    @Override
    protected String getAffinity() {
        return "youtube";
    }
}
