package com.privaria.aiii.screen.recorder;

import android.os.Bundle;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.telnemex.gdpr.ConsentManager;

/**
 * The launcher: asks for GDPR consent, then shows the welcome page; a click on it opens the home.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_welcome_activity);
        ConsentManager.createRequest(this).show(agreed -> {
            if (!agreed) {
                finish();
            } else if (!isFinishing() && savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.durec_welcome_container, WelcomeFragment.newInstance())
                        .commitAllowingStateLoss();
            }
        });
    }

    public void onWelcomeViewClicked() {
        HomeActivity.start(this, null);
        finish();
    }

    @Override
    public String getPageName() {
        return "welcome";
    }
}
