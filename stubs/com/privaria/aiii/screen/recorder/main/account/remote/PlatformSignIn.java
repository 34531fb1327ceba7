package com.privaria.aiii.screen.recorder.main.account.remote;

/**
 * Stand-in for the Google, Facebook and Twitch sign-in services: there is no account
 * server, so a sign-in succeeds at once with a local account named after the platform and no
 * picture.
 */
public class PlatformSignIn {

    public interface Callback {
        void onSignedIn(String nickName, String avatarUrl);
    }

    public static void signIn(String platform, Callback callback) {
        callback.onSignedIn(platform + " account", "");
    }
}
