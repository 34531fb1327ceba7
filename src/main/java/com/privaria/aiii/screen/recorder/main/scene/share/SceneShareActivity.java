package com.privaria.aiii.screen.recorder.main.scene.share;

import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class SceneShareActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return "SceneShareActivity";
    }
}
