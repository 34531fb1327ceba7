/*
 * A static Volley client for the feed server. get builds the queue once, then posts a request to
 * the server setting plus a relative path. It parses the reply with Gson into the given type and
 * sends the result to a success or failure listener. Loading labels also stores the server's
 * source value, which getSource returns afterward.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Client of the app's content server (its address is a setting): the feed labels, one label's
 * videos and one user's videos, as JSON. Callbacks run on the main thread.
 */
public class VideoFeedLoader {

    public interface FeedCallback {
        void onSuccess(ArrayList<VideoFeedItem> items);

        void onFailure(String message);
    }

    public interface VideosCallback {
        void onStart();

        void onSuccess(ArrayList<VideoInfo> videos, int total);

        void onFailure(String message);
    }

    /** The labels answer: how videos open (1 = the in-app player) and the labels. */
    private static class FeedResponse {
        /**
         * Read into the static source field on each labels answer.
         */
        int source;
        ArrayList<VideoFeedItem> labels;
    }

    private static class VideosResponse {
        int total;
        ArrayList<VideoInfo> videos;
    }

    private interface Listener<T> {
        void onResult(T result);
    }

    private static final Gson gson = new Gson();
    /**
     * Created on first use inside get.
     */
    private static RequestQueue queue;
    /**
     * Holds the value from the most recent successful labels answer, and 0 before any.
     */
    private static int source;

    public static int getSource() {
        return source;
    }

    /** Loads the labels ordered by seq; no labels gives null. */
    public static void load(final FeedCallback callback) {
        get("feed/labels.json", FeedResponse.class, body -> {
            // Stored before the labels are checked, so an answer with no labels still updates it.
            source = body.source;
            if (body.labels == null || body.labels.isEmpty()) {
                callback.onSuccess(null);
            } else {
                // Sorts the labels in place by VideoFeedItem's natural order.
                Collections.sort(body.labels);
                callback.onSuccess(body.labels);
            }
        }, callback::onFailure);
    }

    public static void load(int userId, VideosCallback callback) {
        loadVideos("feed/users/" + userId + "/videos.json", callback);
    }

    public static void loadLabel(int labelId, VideosCallback callback) {
        loadVideos("feed/labels/" + labelId + "/videos.json", callback);
    }

    private static void loadVideos(String path, final VideosCallback callback) {
        // Called at once, before the request is queued, so callers can show progress.
        callback.onStart();
        get(path, VideosResponse.class, body -> callback.onSuccess(body.videos, body.total), callback::onFailure);
    }

    private static <T> void get(String path, final Class<T> type, final Listener<T> success, final Listener<String> failure) {
        // The lock ensures only one queue is created, even when the first calls come from several
        // threads.
        synchronized (VideoFeedLoader.class) {
            if (queue == null) {
                // NoCache sends every call to the network; this queue keeps no replies.
                queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                queue.start();
            }
        }
        // The path is appended to the server setting as is, so the setting must supply any
        // separator.
        queue.add(new StringRequest(PreferenceHelper.getFeedServer() + path, response -> {
            T body;
            try {
                // Malformed JSON turns into a failure message instead of an exception.
                body = gson.fromJson(response, type);
            } catch (JsonParseException e) {
                failure.onResult(e.toString());
                return;
            }
            // Gson returns null for an empty reply body, which becomes the "empty answer" failure.
            if (body == null) {
                failure.onResult("empty answer");
            } else {
                success.onResult(body);
            }
        }, error -> failure.onResult(String.valueOf(error))));
    }
}
