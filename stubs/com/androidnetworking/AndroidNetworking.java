package com.androidnetworking;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Small replacement for Fast Android Networking, which is not served: only the members the app
 * calls. Requests run on OkHttp. {@link #setServerOverride} is its setting that sends every
 * request to another server (e.g. a local one in tests), keeping the path and the query.
 */
public class AndroidNetworking {

    private static final OkHttpClient client = new OkHttpClient();
    private static HttpUrl serverOverride;

    /** Scheme, host and port to send requests to instead of their own; null restores them. */
    public static void setServerOverride(String url) {
        serverOverride = url == null ? null : HttpUrl.get(url);
    }

    /** A call for the request, sent to the override server when one is set. */
    public static Call newCall(Request request) {
        if (serverOverride == null) {
            return client.newCall(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(serverOverride.scheme())
                .host(serverOverride.host()).port(serverOverride.port()).build();
        return client.newCall(request.newBuilder().url(url).build());
    }

    /** Cancels the queued and running requests that carry this tag. */
    public static void forceCancel(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
