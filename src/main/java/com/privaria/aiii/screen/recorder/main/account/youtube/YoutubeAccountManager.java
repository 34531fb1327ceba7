/*
 * Signs the YouTube account (platform 1) in and out through the account repository and broadcasts
 * each change, so screens that don't observe the repository still hear it. The caller's callback
 * is wrapped so the broadcast goes out before the caller is told.
 */
package com.privaria.aiii.screen.recorder.main.account.youtube;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;

/**
 * The Google account that YouTube lives go to. Signing in or out sends the local broadcast
 * "action_youtube_login" (extra "extra_youtube_login").
 */
public class YoutubeAccountManager {
    private static YoutubeAccountManager instance;
    private final Context context;

    private YoutubeAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized YoutubeAccountManager getInstance(Context context) {
        // A different application context, as in a fresh app instance, replaces the singleton.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new YoutubeAccountManager(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return AccountRepository.getInstance(context).getLoginInfo(1) != null;
    }

    public void signIn(final LoginCallback callback) {
        // The wrapper sends the login broadcast before forwarding success, so receivers already
        // know by the time the caller's onSuccess runs.
        AccountRepository.getInstance(context).signIn(1, "YouTube", new LoginCallback() {
            @Override
            public void onSuccess() {
                notifyLogin(true);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code) {
                // A failure is only forwarded; no broadcast goes out.
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        });
    }

    /**
     * Same as signIn.
     */
    public void login(LoginCallback callback) {
        signIn(callback);
    }

    public void logout() {
        // The repository clears the stored account and its LiveData before the logged-out
        // broadcast.
        AccountRepository.getInstance(context).signOut(1);
        notifyLogin(false);
    }

    private void notifyLogin(boolean loggedIn) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("action_youtube_login").putExtra("extra_youtube_login", loggedIn));
    }
}
