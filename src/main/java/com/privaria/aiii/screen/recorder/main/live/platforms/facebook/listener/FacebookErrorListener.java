package com.privaria.aiii.screen.recorder.main.live.platforms.facebook.listener;

/**
 * Hears why the Facebook live video could not be made.
 */
public interface FacebookErrorListener {
    /**
     * reason is the ApiException's reason, such as "need_login".
     */
    void onError(String reason);
}
