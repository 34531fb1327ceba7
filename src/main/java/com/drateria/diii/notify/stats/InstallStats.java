/*
 * Builds a small JSON object holding the id, the action and an optional place. It sends this to
 * StatsClient under one event name, using the context kept by NotifyManager, so NotifyManager.init
 * must have run first.
 */
package com.drateria.diii.notify.stats;

import com.drateria.diii.notify.NotifyManager;
import com.stats.sdk.core.StatsClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats of the notify SDK, sent to the stats client under the event name "notify_stats".
 */
public class InstallStats {

    public static void reportDialogOpened(String notifyId) {
        send(notifyId, "dialog_open", null);
    }

    public static void reportShown(String notifyId, String where) {
        send(notifyId, "show", where);
    }

    private static void send(String notifyId, String action, String where) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", notifyId);
            json.put("act", action);
            // JSONObject.put with a null value removes the key, so reportDialogOpened sends no
            // where field at all.
            json.put("where", where);
            StatsClient.getInstance(NotifyManager.getContext()).sendEvent("notify_stats", 0, 1, 4, json);
        } catch (JSONException ignored) {
        }
    }
}
