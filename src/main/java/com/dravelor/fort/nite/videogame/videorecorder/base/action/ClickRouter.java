package com.dravelor.fort.nite.videogame.videorecorder.base.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.privaria.aiii.screen.recorder.utils.Logger;

import java.net.URISyntaxException;

/**
 * Opens a server-given click action: a web or app link with the app that handles it, or an
 * "intent:" URI (e.g. a screen of this app with its extras).
 */
public class ClickRouter {
    private static final ClickRouter INSTANCE = new ClickRouter();

    public static ClickRouter getInstance() {
        return INSTANCE;
    }

    /**
     * A plain web link parses to a VIEW intent, and an "intent:" URI restores its component and
     * extras. An unparsable action or one with no handler is only logged.
     */
    public void dispatch(Context context, String action) {
        try {
            // NEW_TASK lets a context that is not an activity start it.
            context.startActivity(Intent.parseUri(action, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | URISyntaxException e) {
            Logger.log("ClickRouter", "no app for " + action);
        }
    }
}
