/*
 * Supplies the debug page of the text-page template: its title resource, and a plain text of the
 * device maker and model, the Android release and API level, and the current record settings read
 * from MediaConfig.
 */
package com.privaria.aiii.screen.recorder.main.settings.debug;

import android.os.Build;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.settings.TextPageActivity;
import com.privaria.aiii.screen.recorder.media.MediaConfig;

/** What a bug report needs: the device, the system and the record settings. */
public class DebugActivity extends TextPageActivity {

    @Override
    protected int getPageTitle() {
        return R.string.durec_setting_debug_entrance;
    }

    @Override
    protected CharSequence getPageText() {
        // The text is built on each onCreate, so it shows the settings as they are when the page
        // opens; the resolution gets a trailing P, so 720 reads 720P.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\nResolution: " + MediaConfig.getResolution() + "P\nBitrate: "
                + MediaConfig.getBitrate() + "\nFrame rate: " + MediaConfig.getFramerate()
                + "\nOrientation: " + MediaConfig.getOrientation() + "\nRecord mode: " + MediaConfig.getRecordMode();
    }

    @Override
    public String getPageName() {
        return "DebugActivity";
    }
}
