package com.dravelor.fort.nite.videogame.videorecorder.base.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privaria.aiii.screen.recorder.utils.Logger;

/** Opens a server-given click action (a web or app link) with the app that handles it. */
public class ClickRouter {
    private static final ClickRouter INSTANCE = new ClickRouter();

    public static ClickRouter getInstance() {
        return INSTANCE;
    }

    public void dispatch(Context context, String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("ClickRouter", "no app for " + action);
        }
    }
}
