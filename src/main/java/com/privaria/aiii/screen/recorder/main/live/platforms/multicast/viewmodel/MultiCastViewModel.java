/*
 * Keeps the create-live screen's state in LiveData, which screens observe with their lifecycle
 * owner. startEnabled is derived from the three ticked flags and liveInProgress. State codes are
 * stored as given; nothing here checks them. Every setter uses setValue, so each must run on the
 * main thread.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;

/**
 * The create-live screen's state: each platform's ticked state, title and start state (0 idle,
 * 1 checking, 2 checked, 3 failed, 4 cancelled), and whether a start is in progress. Start is
 * enabled while some platform is ticked and no start is in progress.
 */
public class MultiCastViewModel extends ViewModel {
    /**
     * Ticked flags. They are null until first set, and the is methods read null as false.
     */
    private final MutableLiveData<Boolean> youtubeEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> facebookEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> twitchEnabled = new MutableLiveData<>();
    private final MutableLiveData<String> youtubeTitle = new MutableLiveData<>();
    private final MutableLiveData<String> facebookTitle = new MutableLiveData<>();
    private final MutableLiveData<String> twitchTitle = new MutableLiveData<>();
    /**
     * These hold no value until set, so their observers get nothing before the first setState
     * call.
     */
    private final MutableLiveData<Integer> youtubeState = new MutableLiveData<>();
    private final MutableLiveData<Integer> facebookState = new MutableLiveData<>();
    private final MutableLiveData<Integer> twitchState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> multiPlatform = new MutableLiveData<>();
    private final MutableLiveData<Boolean> liveInProgress = new MutableLiveData<>();
    /**
     * Recomputed from its four sources. It holds no value until one of them has been set.
     */
    private final MediatorLiveData<Boolean> startEnabled = new MediatorLiveData<>();

    public MultiCastViewModel() {
        // The emitted value is ignored and every source is re-read. Example: YouTube true with
        // liveInProgress unset gives true; setLiveInProgress(true) then gives false; false again
        // gives true.
        Observer<Boolean> update = value -> startEnabled.setValue(
                (isYoutubeEnabled() || isFacebookEnabled() || isTwitchEnabled())
                        && !Boolean.TRUE.equals(liveInProgress.getValue()));
        startEnabled.addSource(youtubeEnabled, update);
        startEnabled.addSource(facebookEnabled, update);
        startEnabled.addSource(twitchEnabled, update);
        // MediatorLiveData observes its sources only while startEnabled has an active observer.
        // The value is therefore current only once observeStartEnabled is attached to a started
        // owner.
        startEnabled.addSource(liveInProgress, update);
    }

    public void setMultiPlatform(boolean multi) {
        multiPlatform.setValue(multi);
    }

    public void observeStartEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        // The observer gets the latest value when its owner starts, and again on each later
        // recompute.
        startEnabled.observe(owner, observer);
    }

    public void observeConnecting(LifecycleOwner owner, Observer<Boolean> observer) {
        // Observers get liveInProgress, the same flag that disables Start.
        liveInProgress.observe(owner, observer);
    }

    public void setLiveInProgress(boolean inProgress) {
        // True greys out Start through startEnabled, whatever is ticked.
        liveInProgress.setValue(inProgress);
    }

    public void setYoutubeEnabled(boolean enabled) {
        // Each ticked setter also recomputes startEnabled while startEnabled is observed.
        youtubeEnabled.setValue(enabled);
    }

    public boolean isYoutubeEnabled() {
        // Boolean.TRUE.equals reads an unset or null value as false.
        return Boolean.TRUE.equals(youtubeEnabled.getValue());
    }

    public void observeYoutubeEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        youtubeEnabled.observe(owner, observer);
    }

    public void setYoutubeTitle(String title) {
        youtubeTitle.setValue(title);
    }

    public void observeYoutubeTitle(LifecycleOwner owner, Observer<String> observer) {
        youtubeTitle.observe(owner, observer);
    }

    public void setYoutubeState(int state) {
        // Stores the code as given; nothing here limits it to 0 to 4.
        youtubeState.setValue(state);
    }

    public void observeYoutubeState(LifecycleOwner owner, Observer<Integer> observer) {
        youtubeState.observe(owner, observer);
    }

    public void setFacebookEnabled(boolean enabled) {
        facebookEnabled.setValue(enabled);
    }

    public boolean isFacebookEnabled() {
        return Boolean.TRUE.equals(facebookEnabled.getValue());
    }

    public void observeFacebookEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        facebookEnabled.observe(owner, observer);
    }

    public void setFacebookTitle(String title) {
        facebookTitle.setValue(title);
    }

    public void observeFacebookTitle(LifecycleOwner owner, Observer<String> observer) {
        facebookTitle.observe(owner, observer);
    }

    public void setFacebookState(int state) {
        facebookState.setValue(state);
    }

    public void observeFacebookState(LifecycleOwner owner, Observer<Integer> observer) {
        facebookState.observe(owner, observer);
    }

    public void setTwitchEnabled(boolean enabled) {
        twitchEnabled.setValue(enabled);
    }

    public boolean isTwitchEnabled() {
        return Boolean.TRUE.equals(twitchEnabled.getValue());
    }

    public void observeTwitchEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        twitchEnabled.observe(owner, observer);
    }

    public void setTwitchTitle(String title) {
        twitchTitle.setValue(title);
    }

    public void observeTwitchTitle(LifecycleOwner owner, Observer<String> observer) {
        twitchTitle.observe(owner, observer);
    }

    public void setTwitchState(int state) {
        twitchState.setValue(state);
    }

    public void observeTwitchState(LifecycleOwner owner, Observer<Integer> observer) {
        twitchState.observe(owner, observer);
    }
}
