package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize;

import android.content.Context;

import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class WatermarkSettingActivity extends BaseActivity {

    public static void startForRecord(Context context) {
    }

    public static void startForLive(Context context) {
    }

    @Override
    public String getPageName() {
        return "WatermarkSettingActivity";
    }
}
