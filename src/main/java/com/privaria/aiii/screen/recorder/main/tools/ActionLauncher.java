/*
 * Turns the four public fields of ActionIntent into an Intent and starts it; callers fill the
 * fields, then call start.
 */
package com.privaria.aiii.screen.recorder.main.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts an activity described by an action, a data URL, an optional package and extras.
 */
public class ActionLauncher {

    public static class ActionIntent {
        public String action;
        public String data;
        public String packageName;
        public Bundle extras;

        public void start(Context context) {
            Intent intent = new Intent(action);
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            // A null package leaves the intent open to any app that matches.
            intent.setPackage(packageName);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Android refuses to start an activity from a non-Activity context unless
            // FLAG_ACTIVITY_NEW_TASK is set.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no activity matches, startActivity throws ActivityNotFoundException to the
            // caller.
            context.startActivity(intent);
        }
    }
}
