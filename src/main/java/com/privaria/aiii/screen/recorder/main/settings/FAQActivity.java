package com.privaria.aiii.screen.recorder.main.settings;

import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class FAQActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return "FAQActivity";
    }
}
