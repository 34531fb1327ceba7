/*
 * Lists, adds and removes the signed-in user's subscriptions through YoutubeVideoApi.request. Gson
 * turns the JSON answers into YoutubeSubscription objects.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube;

import android.net.Uri;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The signed-in user's YouTube subscriptions (subscriptions.list / insert / delete). Blocking;
 * failures throw with the API's status and message.
 */
public class YoutubeSubscriptionApi {

    public static List<YoutubeSubscription> querySubscriptions(String channelId) throws Exception {
        // mine=true with forChannelId narrows the list to subscriptions to that one channel. An
        // empty list means the user is not subscribed.
        String body = YoutubeVideoApi.request("GET",
                "/subscriptions?part=snippet&mine=true&forChannelId=" + Uri.encode(channelId), null);
        // A body without items throws. The list comes from Arrays.asList, so it is fixed-size.
        return Arrays.asList(new Gson().fromJson(new JSONObject(body).getJSONArray("items").toString(),
                YoutubeSubscription[].class));
    }

    public static YoutubeSubscription subscribe(String channelId) throws Exception {
        JSONObject resource = new JSONObject().put("kind", "youtube#channel").put("channelId", channelId);
        String body = new JSONObject().put("snippet", new JSONObject().put("resourceId", resource)).toString();
        return new Gson().fromJson(YoutubeVideoApi.request("POST", "/subscriptions?part=snippet", body),
                YoutubeSubscription.class);
    }

    public static void deleteSubscription(String subscriptionId) throws Exception {
        // Takes the subscription's own id, as returned by querySubscriptions or subscribe, not a
        // channel id.
        YoutubeVideoApi.request("DELETE", "/subscriptions?id=" + Uri.encode(subscriptionId), null);
    }
}
