/*
 * Wraps the account repository for screens, handing each observer the LiveData of YouTube (1),
 * Facebook (2) or Twitch (4). Instances come only from its Factory.
 */
package com.privaria.aiii.screen.recorder.main.account.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.account.LoginInfo;

/**
 * The platforms' accounts for a screen; an observer hears null when signed out.
 */
public class LoginInfoViewModel extends ViewModel {
    private final AccountRepository repository;

    /**
     * Package-private, so screens go through Factory to supply the repository.
     */
    LoginInfoViewModel(AccountRepository repository) {
        this.repository = repository;
    }

    public void observeYoutube(LifecycleOwner owner, Observer<LoginInfo> observer) {
        // LiveData calls the observer only while the owner is at least started and drops it when
        // the owner is destroyed. A new observer gets the current value, null included.
        repository.observe(1).observe(owner, observer);
    }

    public void observeFacebook(LifecycleOwner owner, Observer<LoginInfo> observer) {
        repository.observe(2).observe(owner, observer);
    }

    public void observeTwitch(LifecycleOwner owner, Observer<LoginInfo> observer) {
        repository.observe(4).observe(owner, observer);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AccountRepository repository;

        public Factory(AccountRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so this factory must only be asked for LoginInfoViewModel;
            // any other class fails with a ClassCastException where the result is used.
            return (T) new LoginInfoViewModel(repository);
        }
    }
}
