package com.privaria.aiii.screen.recorder.report;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.stats.sdk.core.StatsClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's analytics events (category, action, label) to the stats SDK.
 */
public class ErrorReporter {

    public static void report(String category, String action, String label) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("label", label);
            StatsClient.getInstance(ScreenRecorderApplication.getAppContext()).sendEvent(category, 0, 1, 4, json);
        } catch (JSONException ignored) {
        }
    }

    public static void logEvent(String category, String action, String label) {
        report(category, action, label);
    }
}
