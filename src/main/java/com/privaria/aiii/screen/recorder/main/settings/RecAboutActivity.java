/*
 * Fills a TextPageActivity page with a formatted text that names the app and its version name,
 * which it reads from the package manager.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.content.pm.PackageManager;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/** The app's name and version. */
public class RecAboutActivity extends TextPageActivity {

    @Override
    protected int getPageTitle() {
        return R.string.durec_setting_about;
    }

    @Override
    protected CharSequence getPageText() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return getString(R.string.durec_about_text, getString(R.string.app_name), version);
    }

    @Override
    public String getPageName() {
        return "RecAboutActivity";
    }
}
