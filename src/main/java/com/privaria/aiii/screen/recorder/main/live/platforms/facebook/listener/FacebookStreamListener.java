package com.privaria.aiii.screen.recorder.main.live.platforms.facebook.listener;

/**
 * Hears that the Facebook live video got its stream address.
 */
public interface FacebookStreamListener {
    /**
     * Called from createBroadcast with the URL the API returned, before createBroadcast returns
     * it.
     */
    void onStreamUrl(String url);
}
