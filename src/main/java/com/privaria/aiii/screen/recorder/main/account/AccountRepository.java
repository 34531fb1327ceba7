/*
 * Keeps each live platform's signed-in nickname and avatar in shared preferences and in one
 * LiveData per platform, loaded at construction so observers see the stored account at once.
 * signIn and signOut write the preferences before setting the LiveData, so a repository built
 * later reads what observers were last told.
 */
package com.privaria.aiii.screen.recorder.main.account;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.privaria.aiii.screen.recorder.main.account.remote.PlatformSignIn;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;

/**
 * The signed-in account of each live platform (1 YouTube, 2 Facebook, 4 Twitch), kept across
 * starts; null means signed out.
 */
public class AccountRepository {
    private static AccountRepository instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final SparseArray<MutableLiveData<LoginInfo>> accounts = new SparseArray<>();

    private AccountRepository(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("live_accounts", Context.MODE_PRIVATE);
        // Only platforms 1, 2 and 4 get an entry: observe returns null for any other number, and
        // getLoginInfo needs one of them.
        for (int platform : new int[]{1, 2, 4}) {
            MutableLiveData<LoginInfo> data = new MutableLiveData<>();
            String nickName = prefs.getString("nick_" + platform, null);
            // An account exists only when a nickname is stored; a missing avatar reads as an empty
            // string.
            data.setValue(nickName == null ? null : new LoginInfo(nickName, prefs.getString("avatar_" + platform, "")));
            accounts.put(platform, data);
        }
    }

    /**
     * Keeps the application context, never the caller's, so an Activity passed in is not held.
     */
    public static synchronized AccountRepository getInstance(Context context) {
        // One repository per running app: a new app instance reads its own stored accounts.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccountRepository(context.getApplicationContext());
        }
        return instance;
    }

    public LiveData<LoginInfo> observe(int platform) {
        return accounts.get(platform);
    }

    public LoginInfo getLoginInfo(int platform) {
        return accounts.get(platform).getValue();
    }

    public void signIn(int platform, String name, LoginCallback callback) {
        PlatformSignIn.signIn(name, (nickName, avatarUrl) -> {
            // On success both keys are written before observers hear the new account.
            prefs.edit().putString("nick_" + platform, nickName).putString("avatar_" + platform, avatarUrl).apply();
            accounts.get(platform).setValue(new LoginInfo(nickName, avatarUrl));
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public void signOut(int platform) {
        prefs.edit().remove("nick_" + platform).remove("avatar_" + platform).apply();
        // Setting null is how observers learn of the sign-out.
        accounts.get(platform).setValue(null);
    }
}
