/*
 * report turns an API error's reason string into one callback method and calls that method on each
 * listener in list order.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.live;

import android.content.Intent;

import com.privaria.aiii.screen.recorder.main.live.remote.PlatformLiveApi;

import java.util.List;

/**
 * The YouTube part of a live: tells the YouTube callbacks why a broadcast was refused.
 */
public class YoutubeLiveSession {

    public interface YoutubeCallback {
        void onUserEnabledFailed();

        void onTimeout();

        void onQuotaExceeded();

        void onNeedUserEnabled();

        void onServerError();

        void onInvalidTitle(String reason);

        void onInvalidDesc(String reason);

        void onInvalidEndTime(String message);

        void onNeedUserAuth(Intent intent);

        void onAccountEmpty();

        void onOtherException(String reason);
    }

    /**
     * Only need_login and invalid_title have their own handlers, and every other reason goes to
     * onOtherException; a switch on a null String throws NullPointerException before any callback
     * runs.
     */
    public static void report(List<YoutubeCallback> callbacks, PlatformLiveApi.ApiException e) {
        for (YoutubeCallback callback : callbacks) {
            switch (e.reason) {
                case "need_login":
                    callback.onAccountEmpty();
                    break;
                case "invalid_title":
                    // The exception's message is passed on, not its reason code.
                    callback.onInvalidTitle(e.getMessage());
                    break;
                default:
                    callback.onOtherException(e.getMessage());
            }
        }
    }
}
