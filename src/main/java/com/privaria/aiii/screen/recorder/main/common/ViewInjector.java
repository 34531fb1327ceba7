package com.privaria.aiii.screen.recorder.main.common;

import android.app.Activity;

/**
 * Binds a screen's injected view fields once its content is set. The screens that call it look
 * their views up themselves and declare no injected fields, so there is nothing to bind.
 */
public class ViewInjector {

    /**
     * Empty: a screen that did declare injected fields would get none bound.
     */
    public static void inject(Activity activity) {
    }
}
