package com.dravelor.fort.nite.videogame.videorecorder.base.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens; each screen names itself for page reports with getPageName().
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * The name that page reports use for this screen.
     */
    public abstract String getPageName();
}
