/*
 * Drives a multicast start as a chain of posted steps over a small state machine. start moves IDLE
 * to CHECKING and queues the platforms, checkNext creates one broadcast per step and keeps its
 * ingest address, and connect turns the addresses into one stream and moves to STARTED. Any
 * failure returns to IDLE through cancelPending. Both posted steps check the state first, so a
 * step queued before a cancel or failure does nothing. Listener lists are copy-on-write, so a
 * listener can be added or removed while a notification loop runs.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.account.LoginInfo;
import com.privaria.aiii.screen.recorder.main.live.common.core.state.LiveStateNotifier;
import com.privaria.aiii.screen.recorder.main.live.common.ui.toolbox.LiveToolboxController;
import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.live.FacebookLiveSession;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.twitch.live.TwitchLiveSession;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.live.YoutubeLiveSession;
import com.privaria.aiii.screen.recorder.main.live.remote.PlatformLiveApi;
import com.privaria.aiii.screen.recorder.main.live.remote.StreamServer;
import com.privaria.aiii.screen.recorder.main.notification.NotificationProvider;
import com.privaria.aiii.screen.recorder.main.notification.live.LiveNotification;
import com.privaria.aiii.screen.recorder.main.status.LiveStatusFlags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a multicast live: checks each selected platform in turn (1 YouTube, 2 Facebook, 4 Twitch),
 * gets the one stream address that the server relays to all of them, pushes the screen there, and
 * pauses, resumes and stops it. Every step is posted to the main thread, so a cancel can come
 * between two steps.
 */
public class MultiCastLiveController {

    /**
     * Reports each platform's progress in a start: checking and then checked, in turn. A throwing
     * check gives one onStateFailed, and each platform still queued when the start ends early gets
     * onPlatformCancelled.
     */
    public interface StateListener {
        void onPlatformChecking(int platform);

        void onPlatformChecked(int platform);

        void onStateFailed();

        void onPlatformCancelled(int platform);
    }

    /**
     * Reports the result of turning the ingest addresses into the one stream address. A failure
     * carries the IOException's message.
     */
    public interface StreamUrlListener {
        void onFetchStreamUrlDone();

        void onFetchStreamUrlFailed(String errorMessage);
    }

    private static final int IDLE = 0;
    private static final int CHECKING = 1;
    private static final int STARTED = 2;
    private static final int PAUSED = 3;

    private final MultiCastConfig config;
    /**
     * This notifier is told only of started and paused. The notifier below carries the start,
     * connecting, connected, stopped and finished events.
     */
    private final com.privaria.aiii.screen.recorder.main.live.common.data.state.LiveStateNotifier stateNotifier;
    private final LiveStateNotifier notifier = new LiveStateNotifier();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YoutubeLiveSession.YoutubeCallback> youtubeCallbacks = new CopyOnWriteArrayList<>();
    private final List<FacebookLiveSession.FacebookCallback> facebookCallbacks = new CopyOnWriteArrayList<>();
    private final List<TwitchLiveSession.TwitchCallback> twitchCallbacks = new CopyOnWriteArrayList<>();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<StreamUrlListener> streamUrlListeners = new CopyOnWriteArrayList<>();
    /**
     * Platforms still to check, in the order 1, 2, 4. It empties as checkNext takes them, or at
     * once when cancelPending runs.
     */
    private final List<Integer> pending = new ArrayList<>();
    /**
     * Holds one ingest address per platform checked so far, in check order. It is cleared at each
     * start.
     */
    private final List<String> ingestUrls = new ArrayList<>();
    private int state = IDLE;

    public MultiCastLiveController(MultiCastConfig config,
            com.privaria.aiii.screen.recorder.main.live.common.data.state.LiveStateNotifier stateNotifier) {
        this.config = config;
        this.stateNotifier = stateNotifier;
    }

    public void start() {
        // A second start while checking or live is ignored.
        if (state != IDLE) {
            return;
        }
        state = CHECKING;
        pending.clear();
        ingestUrls.clear();
        // Facebook also needs its session enabled. Example: YouTube and Facebook ticked with the
        // Facebook session off gives pending [1].
        for (int platform : new int[]{1, 2, 4}) {
            if (config.isSelected(platform) && (platform != 2 || config.facebookLive.isEnabled())) {
                pending.add(platform);
            }
        }
        notifier.notifyLiveStarted();
        // The first check is posted, not run, so start returns before any platform is contacted.
        handler.post(this::checkNext);
    }

    private void checkNext() {
        // A cancel or failure since this step was posted has left the state IDLE, so the chain
        // stops here.
        if (state != CHECKING) {
            return;
        }
        // Reached when all platforms are checked or none were queued. With none queued, connect
        // runs with an empty address list.
        if (pending.isEmpty()) {
            handler.post(this::connect);
            return;
        }
        // remove(0) is the index overload: it takes the head of the queue, not the value 0.
        int platform = pending.remove(0);
        for (StateListener l : stateListeners) {
            l.onPlatformChecking(platform);
        }
        try {
            // createBroadcast answers the platform's ingest address, which connect later hands to
            // the stream server.
            ingestUrls.add(createBroadcast(platform));
        } catch (PlatformLiveApi.ApiException e) {
            // Only the failing platform's callbacks hear the error. Example: with pending [1, 4]
            // and 1 failing, listeners get onPlatformChecking(1), the YouTube report,
            // onStateFailed, then onPlatformCancelled(4).
            if (platform == 1) {
                YoutubeLiveSession.report(youtubeCallbacks, e);
            } else if (platform == 2) {
                FacebookLiveSession.report(facebookCallbacks, e);
            } else {
                TwitchLiveSession.report(twitchCallbacks, e);
            }
            for (StateListener l : stateListeners) {
                l.onStateFailed();
            }
            cancelPending();
            return;
        }
        for (StateListener l : stateListeners) {
            l.onPlatformChecked(platform);
        }
        handler.post(this::checkNext);
    }

    private String createBroadcast(int platform) throws PlatformLiveApi.ApiException {
        // Twitch names the broadcast from its own session's user. YouTube and Facebook look up the
        // signed-in account by platform number, and a missing account sends a null name.
        if (platform == 4) {
            return config.twitchLive.createBroadcast(config.liveInfo.getTwitchTitle());
        }
        LoginInfo account = AccountRepository.getInstance(ScreenRecorderApplication.getAppContext())
                .getLoginInfo(platform);
        String name = account == null ? null : account.getNickName();
        if (platform == 2) {
            return config.facebookLive.createBroadcast(name, config.liveInfo.getFacebookTitle());
        }
        return PlatformLiveApi.createBroadcast("youtube", name, config.liveInfo.getYoutubeTitle());
    }

    private void connect() {
        // Same guard as checkNext: a cancel after the last check was posted stops the connect.
        if (state != CHECKING) {
            return;
        }
        String url;
        try {
            url = StreamServer.fetchStreamUrl(ingestUrls);
        } catch (IOException e) {
            // A failed fetch reports the message and ends the start like a failed check. pending
            // is already empty here, so nothing is reported cancelled.
            for (StreamUrlListener l : streamUrlListeners) {
                l.onFetchStreamUrlFailed(e.getMessage());
            }
            cancelPending();
            return;
        }
        for (StreamUrlListener l : streamUrlListeners) {
            l.onFetchStreamUrlDone();
        }
        // Connecting is announced only once the address is known. A failed push reports a server
        // connect failure and returns to IDLE.
        notifier.notifyConnecting();
        try {
            StreamServer.push(url);
        } catch (IOException e) {
            notifier.notifyConnectServerFailed();
            cancelPending();
            return;
        }
        notifier.notifyConnected();
        // The state turns STARTED only after the push succeeds, so pause, resume and stop do
        // nothing during the checks.
        state = STARTED;
        LiveStatusFlags.isLive = true;
        Context context = ScreenRecorderApplication.getAppContext();
        NotificationProvider.post(context, new LiveNotification(context));
        LiveToolboxController.getInstance(context).refreshCommentPanel();
        stateNotifier.notifyStarted();
        // The stream runs on; the create-live screens close.
        BaseQuitActivity.sendQuitInclude("multicast");
    }

    /** A failed start: the platforms not yet checked are cancelled and the session is idle again. */
    private void cancelPending() {
        // Runs for a failed check, a failed connect or a cancel during checks. The platform whose
        // check failed is already off the queue, so it is not reported cancelled.
        for (int platform : pending) {
            for (StateListener l : stateListeners) {
                l.onPlatformCancelled(platform);
            }
        }
        pending.clear();
        // IDLE makes any step still posted return at once, and lets a new start run.
        state = IDLE;
        notifier.notifyLiveStopped();
    }

    /** Stops a start in progress (then the live is finished) or a running stream. */
    public void cancel() {
        if (state == CHECKING) {
            cancelPending();
            // The finished event follows the stopped event that cancelPending already sent. When
            // idle, stop does nothing.
            notifier.notifyLiveFinished();
        } else {
            stop();
        }
    }

    public void pause() {
        // Only a running stream pauses. Pausing changes the state and tells stateNotifier; nothing
        // else happens here.
        if (state == STARTED) {
            state = PAUSED;
            stateNotifier.notifyPaused();
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = STARTED;
            stateNotifier.notifyStarted();
        }
    }

    /** Tells the state's listeners the current state again, after something they show changed. */
    public void refreshState() {
        if (state == STARTED) {
            stateNotifier.notifyStarted();
        } else if (state == PAUSED) {
            stateNotifier.notifyPaused();
        }
    }

    public void stop() {
        // Ignored while idle or checking; a start in progress ends through cancel instead.
        if (isStarted()) {
            state = IDLE;
            LiveStatusFlags.isLive = false;
            LiveToolboxController.getInstance(ScreenRecorderApplication.getAppContext()).refreshCommentPanel();
            notifier.notifyLiveStopped();
            notifier.notifyLiveFinished();
        }
    }

    public boolean isStarted() {
        return state == STARTED || state == PAUSED;
    }

    public boolean isIdle() {
        return state == IDLE;
    }

    public void addLiveStateListener(LiveStateNotifier.LiveStateListener listener) {
        notifier.addLiveStateListener(listener);
    }

    public void removeLiveStateListener(LiveStateNotifier.LiveStateListener listener) {
        notifier.removeLiveStateListener(listener);
    }

    public void addLiveErrorListener(LiveStateNotifier.LiveErrorListener listener) {
        notifier.addLiveErrorListener(listener);
    }

    public void removeLiveErrorListener(LiveStateNotifier.LiveErrorListener listener) {
        notifier.removeLiveErrorListener(listener);
    }

    public void addYoutubeCallback(YoutubeLiveSession.YoutubeCallback callback) {
        youtubeCallbacks.add(callback);
    }

    public void removeYoutubeCallback(YoutubeLiveSession.YoutubeCallback callback) {
        youtubeCallbacks.remove(callback);
    }

    public void addFacebookCallback(FacebookLiveSession.FacebookCallback callback) {
        facebookCallbacks.add(callback);
    }

    public void removeFacebookCallback(FacebookLiveSession.FacebookCallback callback) {
        facebookCallbacks.remove(callback);
    }

    public void addTwitchCallback(TwitchLiveSession.TwitchCallback callback) {
        twitchCallbacks.add(callback);
    }

    public void removeTwitchCallback(TwitchLiveSession.TwitchCallback callback) {
        twitchCallbacks.remove(callback);
    }

    public void addPlatformStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removePlatformStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void addStreamUrlListener(StreamUrlListener listener) {
        streamUrlListeners.add(listener);
    }

    public void removeStreamUrlListener(StreamUrlListener listener) {
        streamUrlListeners.remove(listener);
    }
}
