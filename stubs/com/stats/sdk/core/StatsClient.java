package com.stats.sdk.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the third-party stats SDK, which is not served: it sends nothing and keeps each
 * event it is given, in order.
 */
public class StatsClient {

    private static StatsClient instance;

    private final List<String> events = new ArrayList<>();

    public static synchronized StatsClient getInstance(Context context) {
        if (instance == null) {
            instance = new StatsClient();
        }
        return instance;
    }

    /** Keeps the event as "name json". */
    public synchronized void sendEvent(String event, int type, int priority, int channel, JSONObject data) {
        events.add(event + " " + data);
    }

    public synchronized List<String> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
