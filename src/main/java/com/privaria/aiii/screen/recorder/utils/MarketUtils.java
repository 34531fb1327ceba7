package com.privaria.aiii.screen.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the store app, or in a browser when there is no store app.
 */
public class MarketUtils {

    public static void openMarket(Context context, String packageName) throws MarketNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The store app is tried first. If there is none, the same intent switches to the web
        // page. If nothing handles that either, the caller gets the exception.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new MarketNotFoundException();
            }
        }
        context.startActivity(intent);
    }

    public static class MarketNotFoundException extends Exception {
    }
}
