package com.privaria.aiii.screen.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * Hears that the launcher placed a shortcut the app asked for.
 */
public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the name. The name is null when the broadcast carries no EXTRA_SHORTCUT_NAME.
        Logger.d("ShortcutReceiver", "shortcut created: " + intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
