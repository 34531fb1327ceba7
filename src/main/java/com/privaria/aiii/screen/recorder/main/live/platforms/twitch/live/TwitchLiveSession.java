/*
 * Creates the Twitch broadcast of a live under the nickname of the user set on the session. It
 * turns a failed API call into callbacks.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.twitch.live;

import com.privaria.aiii.screen.recorder.main.account.LoginInfo;
import com.privaria.aiii.screen.recorder.main.live.remote.PlatformLiveApi;

import java.util.List;

/**
 * The Twitch part of a live: the channel's user it streams to.
 */
public class TwitchLiveSession {

    public interface TwitchCallback {
        void onNeedLogin();

        void onTimeout();

        void onOtherException(Exception e);
    }

    /**
     * Null until setUser. A null user sends a null nickname.
     */
    private LoginInfo user;

    public void setUser(LoginInfo user) {
        this.user = user;
    }

    public String createBroadcast(String title) throws PlatformLiveApi.ApiException {
        return PlatformLiveApi.createBroadcast("twitch", user == null ? null : user.getNickName(), title);
    }

    public static void report(List<TwitchCallback> callbacks, PlatformLiveApi.ApiException e) {
        for (TwitchCallback callback : callbacks) {
            // Only the reason need_login maps to onNeedLogin. Any other reason, null included,
            // goes to onOtherException.
            if ("need_login".equals(e.reason)) {
                callback.onNeedLogin();
            } else {
                callback.onOtherException(e);
            }
        }
    }
}
