/*
 * Sends consent screen events to `StatsClient` under `gdpr_csrc`, with `pgt` naming the page,
 * `act` set to `sh` for a show or `cl` for a click, and `vt` naming the clicked view. Every
 * exception, from building JSON or from sending, is swallowed, so reporting cannot break the
 * screen.
 */
package com.telnemex.gdpr.report;

import android.content.Context;

import com.stats.sdk.core.StatsClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentReporter {

    public static void reportShow(Context context, String pgt) {
        try {
            JSONObject json = new JSONObject();
            json.put("pgt", pgt);
            json.put("act", "sh");
            sendReport(context, "gdpr_csrc", json);
        } catch (JSONException ignored) {
        }
    }

    public static void reportClick(Context context, String pgt, String vt) {
        try {
            JSONObject json = new JSONObject();
            json.put("pgt", pgt);
            json.put("vt", vt);
            json.put("act", "cl");
            sendReport(context, "gdpr_csrc", json);
        } catch (JSONException ignored) {
        }
    }

    private static void sendReport(Context context, String event, JSONObject json) {
        try {
            StatsClient core = StatsClient.getInstance(context.getApplicationContext());
            core.sendEvent(event, 0, 1, 4, json);
        } catch (Exception ignored) {
        }
    }
}
