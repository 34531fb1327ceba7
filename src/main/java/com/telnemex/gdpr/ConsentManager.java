/*
 * Static entry points: building a consent screen request and reading whether the user agreed to
 * personalized ads.
 */
package com.telnemex.gdpr;

import android.content.Context;

import com.telnemex.gdpr.ui.ConsentRequest;

public class ConsentManager {

    public static ConsentRequest createRequest(Context context) {
        return new ConsentRequest(context);
    }

    public static boolean isAdPersonalized(Context context) {
        return ConsentPrefs.isAdPersonalized(context);
    }

    public interface ConsentCallback {

        void onResult(boolean result);
    }
}
