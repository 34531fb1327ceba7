/*
 * Builds request URLs to the channel server and fetches a channel's donation info through one
 * lazily started Volley queue. Both fetch paths build their address with url(), which reads the
 * base address from preferences, and send through queue(), which creates the queue on first use.
 * The blocking resolve waits on a future. fetchDonateInfo instead hands the parsed result to a
 * callback and tags its request, so that cancelAll can drop it.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.google.gson.Gson;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.videos.live.model.DonateInfo;

import java.util.concurrent.TimeUnit;

/**
 * Asks the app's channel server (the setting "live_server_url") for a channel's donation page,
 * with Volley; callbacks come on the main thread.
 */
public class LiveChannelResolver {

    /**
     * Receives the outcome of fetchDonateInfo; one of the two methods runs per request unless the
     * request is cancelled first.
     */
    public interface ResolveCallback {
        void onDonateInfo(DonateInfo donateInfo);

        void onError(VolleyError e);
    }

    /**
     * Tag for every request that fetchDonateInfo queues; resolve leaves its requests untagged, so
     * cancelAll does not reach them.
     */
    private static final Object TAG = new Object();
    /**
     * Created once by queue() and then kept for the life of the process; guarded by the class
     * lock.
     */
    private static RequestQueue queue;

    /**
     * Synchronized so that two threads calling at once cannot each build and start a separate
     * queue. NoCache means every request goes to the network.
     */
    static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // start() launches the dispatcher threads; requests added to a queue that was never
            // started would not run.
            queue.start();
        }
        return queue;
    }

    /**
     * Shortcut for the common query, whose key is channelId.
     */
    static String url(String path, String channelId) {
        return url(path, "channelId", channelId);
    }

    /**
     * Only the value is URI-encoded; the base, path and key are joined as given. Example: with
     * base B, path "/channel/donate" and value "a b", the result is B +
     * "/channel/donate?channelId=a%20b".
     */
    static String url(String path, String key, String value) {
        Context context = ScreenRecorderApplication.getAppContext();
        // A stored preference overrides the built-in address from resources, and it is read on
        // each call, so a changed server applies to the next request.
        return context.getSharedPreferences("live_servers", Context.MODE_PRIVATE)
                .getString("live_server_url", context.getString(R.string.live_server_url))
                + path + "?" + key + "=" + Uri.encode(value);
    }

    /** Blocking: the channel's donation page, or null when it has none or the server fails. */
    public static DonateInfo resolve(String channelId) {
        // The future serves as both the success and the error listener, so get() either returns
        // the body or throws with the Volley error as its cause.
        RequestFuture<String> future = RequestFuture.newFuture();
        queue().add(new StringRequest(url("/channel/donate", channelId), future, future));
        try {
            // Waits at most 20 seconds. Volley delivers results on the main thread, so this call
            // must run off it; on the main thread the response cannot arrive while the thread
            // waits, and the call ends in the timeout.
            return new Gson().fromJson(future.get(20, TimeUnit.SECONDS), DonateInfo.class);
        } catch (Exception e) {
            // A timeout, an interruption, a network or HTTP error and malformed JSON all end here
            // as null, so callers cannot tell them apart.
            return null;
        }
    }

    /**
     * Non-blocking form of resolve; the callback runs on the main thread once the request ends.
     */
    public static void fetchDonateInfo(String channelId, final ResolveCallback callback) {
        StringRequest request = new StringRequest(url("/channel/donate", channelId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs on the main thread; the url of the DonateInfo stays null when the
                // body lacks that field.
                callback.onDonateInfo(new Gson().fromJson(response, DonateInfo.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        // The tag lets cancelAll drop this request; Volley then calls neither callback method.
        request.setTag(TAG);
        queue().add(request);
    }

    public static void cancelAll() {
        // Cancels the tagged requests of every caller at once; if no queue exists yet, this call
        // creates one first.
        queue().cancelAll(TAG);
    }
}
