/*
 * Looks up the Twitch account, platform 4, in the shared account repository.
 */
package com.privaria.aiii.screen.recorder.main.account.twitch;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.account.LoginInfo;

/**
 * The signed-in Twitch user.
 */
public class TwitchAccountInfo {

    /**
     * Null when no Twitch account is signed in.
     */
    public static LoginInfo getCurrentUser() {
        return AccountRepository.getInstance(ScreenRecorderApplication.getAppContext()).getLoginInfo(4);
    }
}
