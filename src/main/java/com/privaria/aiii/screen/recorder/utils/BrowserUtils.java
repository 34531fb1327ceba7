/*
 * Opens a url with ACTION_VIEW and turns "no app can open it" into a checked exception.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages.
 */
public class BrowserUtils {

    /** Thrown when no app can open the page. */
    public static class BrowserNotFoundException extends Exception {
    }

    public static void openUrl(Context context, String url) throws BrowserNotFoundException {
        try {
            // NEW_TASK lets a context that is not an activity start the page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            throw new BrowserNotFoundException();
        }
    }
}
