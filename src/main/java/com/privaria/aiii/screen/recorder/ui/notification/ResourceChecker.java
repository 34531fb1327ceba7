/*
 * Tells whether an id names a resource of the app by asking the app's Resources for its name.
 */
package com.privaria.aiii.screen.recorder.ui.notification;

import android.content.res.Resources;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * Tells whether a resource id resolves in the app.
 */
public class ResourceChecker {

    public static boolean isAvailable(int resId) {
        try {
            // The name is discarded; this call only throws NotFoundException when the id is
            // unknown, such as 0.
            ScreenRecorderApplication.getAppContext().getResources().getResourceName(resId);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
