/*
 * Funnels analytics events and deferred error reports into the stats SDK. An event is packed as a
 * JSONObject of action, label and value and sent at once under its category. Errors given with a
 * Throwable are only queued, with their stack trace, until sendReports sends each one as an
 * "error" event and empties the queue. That queue is the only shared state, and the methods that
 * touch it are synchronized.
 */
package com.privaria.aiii.screen.recorder.report;

import android.os.Bundle;
import android.util.Log;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.stats.sdk.core.StatsClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the app's analytics events (category, action, label, or a name with parameters) to the
 * stats SDK; errors wait for sendReports.
 */
public class ErrorReporter {
    /**
     * Guarded by the class lock; only the two synchronized methods below touch it.
     */
    private static final List<String> pendingErrors = new ArrayList<>();

    public static void report(String category, String action, String label) {
        // A null value means the event carries no number.
        report(category, action, label, null);
    }

    /** An event with a numeric value, such as a duration in ms. */
    public static void report(String category, String action, String label, Long value) {
        // org.json drops a key whose value is null, so a null label or value leaves that key out
        // of the event.
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("label", label);
            json.put("value", value);
            StatsClient.getInstance(ScreenRecorderApplication.getAppContext()).sendEvent(category, 0, 1, 4, json);
        } catch (JSONException ignored) {
        }
    }

    public static void logEvent(String category, String action, String label) {
        // Same as report with the same three arguments, as is reportEvent below.
        report(category, action, label);
    }

    public static void reportEvent(String category, String action, String label) {
        report(category, action, label);
    }

    public static void reportPageView(String page) {
        // The page name becomes the action, under the category "page_view".
        report("page_view", page, null);
    }

    public static synchronized void report(String msg, Throwable t) {
        // The message and stack trace are joined with a newline and kept here; nothing is sent
        // until sendReports runs.
        pendingErrors.add(msg + "\n" + Log.getStackTraceString(t));
    }

    public static synchronized void sendReports() {
        // Each queued text becomes the action of an "error" event with no label.
        for (String error : pendingErrors) {
            report("error", error, null);
        }
        // Cleared after the loop, so each queued error is sent once; the lock keeps new errors
        // from being added mid-loop.
        pendingErrors.clear();
    }

    public static void reportEvent(String event, Bundle params) {
        try {
            JSONObject json = new JSONObject();
            // params must not be null; every value is turned into text, and a null value becomes
            // "null".
            for (String key : params.keySet()) {
                json.put(key, String.valueOf(params.get(key)));
            }
            StatsClient.getInstance(ScreenRecorderApplication.getAppContext()).sendEvent(event, 0, 1, 4, json);
        } catch (JSONException ignored) {
        }
    }

    public static void reportException(String category, Throwable error) {
        // The Throwable's text form becomes the label; a null error gives "null".
        report(category, "exception", String.valueOf(error));
    }
}
