package com.privaria.aiii.screen.recorder.main.account.youtube;

import android.content.Context;

import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;

/**
 * The Google account that YouTube lives go to.
 */
public class YoutubeAccountManager {
    private static YoutubeAccountManager instance;
    private final Context context;

    private YoutubeAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized YoutubeAccountManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new YoutubeAccountManager(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return AccountRepository.getInstance(context).getLoginInfo(1) != null;
    }

    public void signIn(LoginCallback callback) {
        AccountRepository.getInstance(context).signIn(1, "YouTube", callback);
    }

    public void login(LoginCallback callback) {
        signIn(callback);
    }

    public void logout() {
        AccountRepository.getInstance(context).signOut(1);
    }
}
