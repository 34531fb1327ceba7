package com.privaria.aiii.screen.recorder.main.videos.live.detail.cache;

import android.content.Context;

/** The channels recorded on this device as subscribed (preferences "live_subscriptions"). */
public class LocalSubscriptionCache {

    /**
     * A channel never recorded reads as not subscribed.
     */
    public static boolean isSubscribed(Context context, String channelId) {
        return context.getSharedPreferences("live_subscriptions", Context.MODE_PRIVATE).getBoolean(channelId, false);
    }
}
