package com.privaria.aiii.screen.recorder.main.live.remote;

import java.util.UUID;

/**
 * Stand-in for the YouTube, Facebook and Twitch live APIs (remote services). There is
 * no platform server: a broadcast is made locally and answered with an ingest address on this
 * machine, or refused as a platform refuses it (no account, a title over 100 characters).
 */
public class PlatformLiveApi {

    public static class ApiException extends Exception {
        public final String reason;

        public ApiException(String reason, String message) {
            super(message);
            this.reason = reason;
        }
    }

    public static String createBroadcast(String platform, String account, String title) throws ApiException {
        if (account == null || account.isEmpty()) {
            throw new ApiException("need_login", platform + ": no account");
        }
        if (title != null && title.length() > 100) {
            throw new ApiException("invalid_title", "The title is longer than 100 characters");
        }
        return "rtmp://127.0.0.1:1935/" + platform + "/" + UUID.randomUUID();
    }
}
