/*
 * Broadcasts a toolbox-click event within the app process through LocalBroadcastManager. It uses
 * the context held by NotifyManager and sends the tool type, a fixed tag and the URL as extras.
 */
package com.drateria.eiii.aiii.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.drateria.diii.notify.NotifyManager;

public final class NotifyClickHelper {


    public static void sendToolboxClick(String clickType, String tooltype, String url) {
        // A null or empty tool type falls back to the click type with a fixed prefix, e.g. click
        // type "ok" gives "splash.ok".
        if (TextUtils.isEmpty(tooltype)) {
            tooltype = "splash." + clickType;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NotifyManager.getContext());
        Intent intent = new Intent("com.dianxinos.action.ACTION_TOOLBOX_HANDLE_CLICK");
        intent.putExtra("pkg", tooltype);
        intent.putExtra("tag", "tsplash");
        intent.putExtra("url", url);
        broadcastManager.sendBroadcast(intent);
    }
}
