/*
 * Holds a Facebook live's on-or-off switch and three single-slot listeners, and wraps the
 * broadcast request to PlatformLiveApi so that each outcome reaches them. On success the stream
 * listener gets the address before it is returned. On failure the error and account listeners are
 * told and the exception is rethrown. The static report method maps a failure onto a list of
 * callbacks.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.facebook.live;

import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.listener.FacebookErrorListener;
import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.listener.FacebookStreamListener;
import com.privaria.aiii.screen.recorder.main.live.remote.PlatformLiveApi;

import java.util.List;

/**
 * The Facebook part of a live: whether it is offered, and who hears its stream address, errors and
 * account trouble.
 */
public class FacebookLiveSession {

    public interface FacebookCallback {
        void onNeedLogin();

        void onTimeout();

        void onLackLivePermission();

        void onOtherException(Exception e);
    }

    public interface AccountListener {
        void onNeedLogin();
    }

    /**
     * On until setEnabled(false) is called.
     */
    private boolean enabled = true;
    /**
     * Each setter replaces the previous listener; passing null stops those calls.
     */
    private FacebookStreamListener streamListener;
    private FacebookErrorListener errorListener;
    private AccountListener accountListener;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStreamListener(FacebookStreamListener listener) {
        streamListener = listener;
    }

    public void setErrorListener(FacebookErrorListener listener) {
        errorListener = listener;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public String createBroadcast(String account, String title) throws PlatformLiveApi.ApiException {
        try {
            String url = PlatformLiveApi.createBroadcast("facebook", account, title);
            if (streamListener != null) {
                streamListener.onStreamUrl(url);
            }
            return url;
        } catch (PlatformLiveApi.ApiException e) {
            if (errorListener != null) {
                errorListener.onError(e.reason);
            }
            // Only the reason need_login reaches the account listener; every failure, that one
            // included, goes first to the error listener.
            if (accountListener != null && "need_login".equals(e.reason)) {
                accountListener.onNeedLogin();
            }
            // Rethrown so the caller still learns of the failure after the listeners have heard
            // it.
            throw e;
        }
    }

    public static void report(List<FacebookCallback> callbacks, PlatformLiveApi.ApiException e) {
        for (FacebookCallback callback : callbacks) {
            // need_login maps to onNeedLogin; every other reason goes to onOtherException with the
            // exception itself. An empty list means nothing is called.
            if ("need_login".equals(e.reason)) {
                callback.onNeedLogin();
            } else {
                callback.onOtherException(e);
            }
        }
    }
}
