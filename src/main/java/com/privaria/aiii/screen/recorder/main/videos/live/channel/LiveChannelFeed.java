/*
 * Sends its requests through LiveChannelResolver's shared Volley queue and URL builder, parses
 * replies with Gson, and reports parse failures as Volley ParseErrors. Callers therefore handle a
 * single error type. Page requests carry a shared tag, so cancelLoading can drop them as a group.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.privaria.aiii.screen.recorder.main.videos.live.model.BannerInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A channel's past lives, a page at a time, and the live feed, from the app's channel server (Volley,
 * main-thread callbacks).
 */
public class LiveChannelFeed {

    public interface PageCallback {
        void onPage(List<LiveVideoInfo> videos);

        void onError(VolleyError e);
    }

    /** One category's live feed: the category chips, the banners and the cards. */
    public static class Feed {
        public List<String> categories;
        public List<BannerInfo> banners;
        public List<LiveVideoInfo> videos;
    }

    public interface FeedCallback {
        void onFeed(Feed feed);

        void onError(VolleyError e);
    }

    /**
     * Only page requests carry this tag; feed requests are untagged, so cancelLoading leaves them
     * running.
     */
    private static final Object TAG = new Object();

    /** An empty category asks for the server's first one. */
    public static void loadFeed(String category, final FeedCallback callback) {
        LiveChannelResolver.queue().add(new StringRequest(LiveChannelResolver.url("/feed", "category", category),
                response -> {
                    try {
                        callback.onFeed(new Gson().fromJson(response, Feed.class));
                    } catch (JsonParseException e) {
                        // Wrapping the parse failure in a ParseError lets callers handle it like a
                        // network error.
                        callback.onError(new ParseError(e));
                    }
                }, callback::onError));
    }

    /** page counts from 1. */
    public static void loadPage(int page, int size, String channelId, final PageCallback callback) {
        // Page and size go after the resolver's URL; for example, page 2 with size 20 appends
        // "&page=2&size=20".
        String url = LiveChannelResolver.url("/channel/videos", channelId) + "&page=" + page + "&size=" + size;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The fixed-size Arrays.asList view is copied into an ArrayList, so callers
                    // can add to or remove from the page.
                    callback.onPage(new ArrayList<>(Arrays.asList(new Gson().fromJson(response, LiveVideoInfo[].class))));
                } catch (JsonParseException e) {
                    callback.onError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        // The tag must be set before the request is queued, so cancelLoading can find it.
        request.setTag(TAG);
        LiveChannelResolver.queue().add(request);
    }

    public static void cancelLoading() {
        // Volley delivers no callbacks for requests it has cancelled, so pending pages just stop
        // arriving.
        LiveChannelResolver.queue().cancelAll(TAG);
    }
}
