/*
 * Holds at most one hint overlay in a static field, added with the application context. prepare
 * adds it only when none is held. release removes it and clears the field, so calling either one
 * twice does nothing more.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.content.Context;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * A hint shown over the system's screen-capture consent dialog while it is up.
 */
public class PermissionGuide {
    private static View hint;

    public static void prepare() {
        if (hint == null) {
            hint = ScreenUtils.addOverlay(ScreenRecorderApplication.getAppContext(), R.layout.durec_permission_guide_layout);
        }
    }

    public static void release(Context context) {
        if (hint != null) {
            ScreenUtils.removeOverlay(ScreenRecorderApplication.getAppContext(), hint);
            hint = null;
        }
    }
}
