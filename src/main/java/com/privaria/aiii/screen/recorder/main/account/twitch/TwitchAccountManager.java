package com.privaria.aiii.screen.recorder.main.account.twitch;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;

/**
 * The Twitch account that Twitch lives go to.
 */
public class TwitchAccountManager {
    /**
     * Created lazily under the class lock; one per process.
     */
    private static TwitchAccountManager instance;
    private boolean needLogin;

    public static synchronized TwitchAccountManager getInstance() {
        if (instance == null) {
            instance = new TwitchAccountManager();
        }
        return instance;
    }

    /**
     * Looked up on every call, so this follows AccountRepository's current instance.
     */
    private AccountRepository repository() {
        return AccountRepository.getInstance(ScreenRecorderApplication.getAppContext());
    }

    public boolean isLoggedIn() {
        // 4 is Twitch's id in AccountRepository.
        return repository().getLoginInfo(4) != null;
    }

    public void signIn(LoginCallback callback) {
        repository().signIn(4, "Twitch", callback);
    }

    /** Set when the platform asked for a new sign-in; the create-live screen clears it once shown. */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
