package com.privaria.aiii.screen.recorder.main.account.facebook;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;

/**
 * The Facebook account that Facebook lives go to.
 */
public class FacebookAccountManager {
    /**
     * Created lazily under the class lock; one per process.
     */
    private static FacebookAccountManager instance;
    private boolean needLogin;

    public static synchronized FacebookAccountManager getInstance() {
        if (instance == null) {
            instance = new FacebookAccountManager();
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
        // 2 is Facebook's id in AccountRepository.
        return repository().getLoginInfo(2) != null;
    }

    public void signIn(LoginCallback callback) {
        repository().signIn(2, "Facebook", callback);
    }

    /** Set when the platform asked for a new sign-in; the create-live screen clears it once shown. */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
