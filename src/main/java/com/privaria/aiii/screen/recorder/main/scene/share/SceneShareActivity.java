package com.privaria.aiii.screen.recorder.main.scene.share;

import android.content.Intent;
import android.os.Bundle;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Shares the app: offers its store link to the apps that take text, then closes. The extra
 * "form" names where the share started.
 */
public class SceneShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported before the chooser opens. A launch without "form" reports null.
        ErrorReporter.reportEvent("share_app", "share", getIntent().getStringExtra("form"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.durec_share_app_text, getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + getPackageName()));
        // The chooser lets the user pick the target app each time. This screen finishes right away
        // and leaves the chooser up.
        startActivity(Intent.createChooser(send, getString(R.string.durec_setting_share)));
        finish();
    }

    @Override
    public String getPageName() {
        return "SceneShareActivity";
    }
}
