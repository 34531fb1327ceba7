package com.privaria.aiii.screen.recorder.main.live.common.login.callback;

/**
 * The end of a platform sign-in.
 */
public interface LoginCallback {
    void onSuccess();

    /**
     * A failed sign-in carries a code; onSuccess carries nothing.
     */
    void onFailure(int code);
}
