/*
 * Wraps a YouTube player view in a vertical layout with a controller bar supplied by a subclass,
 * and folds the library's callbacks into one PlayState value plus a set of optional listeners. A
 * caller runs initialize() and calls setVideoId or setVideoUrl in either order: an id given before
 * initialization is kept and loaded once onInitializationSuccess stores the player. Player
 * callbacks update the state, the cached time and duration, and the controller. While playback
 * runs, a Handler re-posts a progress message every 200 ms to refresh the time labels and seek
 * bar. Subclasses wire the exposed seek bar, play/pause and touch listeners into their controller,
 * and release() drops the player and returns to IDLE.
 */
package com.dravelor.app.screen.recorder.main.videos.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dravelor.app.screen.recorder.main.videos.youtube.controller.PlayerControllerView;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.TimeFormatter;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public abstract class CustomYouTubePlayerView extends LinearLayout implements YouTubePlayer.OnInitializedListener {
    private final static String TAG = "CustomYouTubePlayerView";
    private final static String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Shown on the controller labels by reset() as the zeroed current and total time.
     */
    private final static long DEFAULT_EMPTY_TIME = 0L;
    private final static int MESSAGE_UPDATE_TIME = 0;
    private final static int MESSAGE_UPDATE_TIME_STOP = 1;
    /**
     * Delay in milliseconds both between progress refreshes and before a queued stop message runs.
     */
    private final static int UPDATE_TIME = 200;
    private YouTubePlayerView playerView;
    private PlayerControllerView controller;
    private YouTubePlayer player;
    private VideoLoadedListener videoLoadedListener;
    private View.OnClickListener playerViewClickListener;
    private PlayStateChangedListener playStateChangedListener;
    private VideoErrorListener videoErrorListener;
    private FullscreenChangedListener fullscreenChangedListener;
    private VideoCompletedListener videoCompletedListener;
    private InitialResultListener initialResultListener;
    /**
     * Cached duration, refreshed on load and on every progress update; it is the fallback when the
     * player is null or its query throws, and the basis for seek bar conversions.
     */
    private int durationMs;
    /**
     * Cached position, written on pause, stop, end, error and seek; isPlaybackFinished compares it
     * with durationMs.
     */
    private int currentTimeMs;
    private boolean loaded = false;
    private String videoId;
    private PlayState playState = PlayState.IDLE;
    private boolean autoPlay = true;

    public enum PlayState {
        IDLE,
        INITIALED,
        LOADING,
        LOADED,
        BUFFERING,
        SEEKING,
        PAUSED,
        PLAYING,
        STOP,
        ERROR
    }

    public interface VideoLoadedListener {
        void onVideoLoaded();
    }

    public interface VideoErrorListener {
        void onVideoError(String name);
    }

    public interface PlayStateChangedListener {
        void onPlayStateChanged(PlayState playState);
    }

    public interface FullscreenChangedListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    public interface VideoCompletedListener {
        void onVideoCompleted();
    }

    public interface InitialResultListener {
        void onInitialResult(YouTubeInitializationResult result);
    }

    /**
     * createController is called while this superclass constructor runs, so field initializers in
     * the subclass have not run yet when it builds the controller.
     */
    public CustomYouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        createPlayerView(context);
        controller = createController(context);
    }

    public CustomYouTubePlayerView(Context context) {
        this(context, null);
    }

    public CustomYouTubePlayerView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    private void createPlayerView(Context context) {
        playerView = new YouTubePlayerView(context);
        // Height 0 with weight 1 lets the player take all vertical space that the controller added
        // after it does not use.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        addView(playerView, layoutParams);
    }

    protected abstract PlayerControllerView createController(Context context);

    /**
     * Only an unexpected service disconnection reaches the onPlayerError hook; every other error
     * stops at the listeners in onError.
     */
    private void handleUnexpectedError(YouTubePlayer.ErrorReason error) {
        if (error == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
            onPlayerError(error);
        }
    }

    protected void onPlayerError(YouTubePlayer.ErrorReason error) {
    }

    /**
     * Notifies only on a real change, so repeated callbacks such as several onBuffering calls fire
     * once; the subclass hook runs before the external listener.
     */
    private void setPlayState(PlayState playState) {
        if (this.playState != playState) {
            this.playState = playState;
            onPlayStateChanged(this.playState);
            if (playStateChangedListener != null) {
                playStateChangedListener.onPlayStateChanged(this.playState);
            }
        }
    }

    protected abstract void onPlayStateChanged(PlayState playState);

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        Logger.log(TAG, "onInitializationSuccess:" + wasRestored);
        // The state changes before the player field is assigned, so onPlayStateChanged for
        // INITIALED still sees the previous player value.
        setPlayState(PlayState.INITIALED);
        this.player = youTubePlayer;
        // The custom layout flag leaves fullscreen layout to this view, which the fullscreen
        // listener does through applyFullscreen.
        this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        this.player.setPlaybackEventListener(playbackEventListener);
        this.player.setPlayerStateChangeListener(playerStateListener);
        this.player.setOnFullscreenListener(fullscreenListener);
        // The chromeless style hides the library's own controls, so all playback UI comes from the
        // controller.
        this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        // loadVideo does nothing while the player is null, so an id set before initialization is
        // loaded here.
        if (!TextUtils.isEmpty(videoId)) {
            loadVideo(videoId);
        }
        if (initialResultListener != null) {
            initialResultListener.onInitialResult(YouTubeInitializationResult.SUCCESS);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Logger.log(TAG, "onInitializationFailure:::::" + errorReason.toString());
        if (initialResultListener != null) {
            initialResultListener.onInitialResult(errorReason);
        }
        // The listener hears the failure first, then the fallback may run.
        launchStandalonePlayer(errorReason);
    }

    /**
     * Cleared on the first fallback launch, so each view instance starts the standalone activity
     * at most once.
     */
    private boolean standaloneLaunchPending = true;

    // Starts the standalone YouTube player activity once when the service cannot be reached.
    private void launchStandalonePlayer(YouTubeInitializationResult errorReason) {
        if (!YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE.equals(errorReason)) {
            return;
        }
        if (!standaloneLaunchPending) {
            return;
        }

        standaloneLaunchPending = false;

        try {
            Intent intent = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START");
            intent.putExtra("lightbox_mode", true);
            // Any exception from starting the activity is caught and ignored, and the flag stays
            // cleared.
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_UPDATE_TIME_STOP:
                    // Removes any progress message still queued when the stop arrives, which ends
                    // the refresh loop kept going by updateProgress.
                    handler.removeMessages(MESSAGE_UPDATE_TIME);
                    break;
                case MESSAGE_UPDATE_TIME:
                    updateProgress();
                    break;
            }
        }
    };
    private YouTubePlayer.PlayerStateChangeListener playerStateListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            Logger.log(TAG, "PlayerStateChangeListener:::::onLoading");
            setPlayState(PlayState.LOADING);
        }

        @Override
        public void onLoaded(String videoId) {
            Logger.log(TAG, "PlayerStateChangeListener:::::onLoaded:" + videoId);
            setPlayState(PlayState.LOADED);
            // Sets the loaded flag, which release() later clears.
            loaded = true;
            // The duration is only reliable once the video has loaded, so it is read and cached
            // here before the controller buttons are enabled.
            durationMs = getDurationMsImpl();
            controller.setDurationTime(TimeFormatter.format(durationMs));
            controller.setControllerButtonsEnabled(true);
            if (videoLoadedListener != null) {
                videoLoadedListener.onVideoLoaded();
            }
        }

        @Override
        public void onAdStarted() {
            Logger.log(TAG, "PlayerStateChangeListener:::::onAdStarted");

        }

        @Override
        public void onVideoStarted() {
            Logger.log(TAG, "PlayerStateChangeListener:::::onVideoStarted");
            // Starting a video counts as buffering until onPlaying reports PLAYING.
            setPlayState(PlayState.BUFFERING);
        }

        @Override
        public void onVideoEnded() {
            Logger.log(TAG, "PlayerStateChangeListener:::::onVideoEnded");
            // Caches the final position so isPlaybackFinished can compare it with durationMs.
            currentTimeMs = getCurrentTimeMsImpl();
            setPlayState(PlayState.STOP);
            controller.setPlaying(false);
            if (videoCompletedListener != null) {
                videoCompletedListener.onVideoCompleted();
            }
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            setPlayState(PlayState.ERROR);
            currentTimeMs = getCurrentTimeMsImpl();
            // The stop is delayed by one refresh interval rather than sent at once; when it runs
            // it removes whatever progress message is queued at that moment.
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME_STOP, UPDATE_TIME);
            Logger.log(TAG, "PlayerStateChangeListener:::::onError:" + reason.name());
            controller.setPlaying(false);
            if (videoErrorListener != null) {
                videoErrorListener.onVideoError(reason.name());
            }
            handleUnexpectedError(reason);
        }
    };
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onPlaying() {
            Logger.log(TAG, "PlaybackEventListener:::::onPlaying");
            setPlayState(PlayState.PLAYING);
            // Starts the refresh loop, since updateProgress posts the next update message each
            // time it runs.
            updateProgress();
            controller.setPlaying(true);
        }

        @Override
        public void onPaused() {
            currentTimeMs = getCurrentTimeMsImpl();
            // A pause that comes after the video has played to its end leaves the state at STOP
            // instead of switching it to PAUSED.
            if (!isPlaybackFinished()) {
                setPlayState(PlayState.PAUSED);
            }
            controller.setPlaying(false);
            Logger.log(TAG, "PlaybackEventListener:::::onPaused:");
        }

        @Override
        public void onStopped() {
            currentTimeMs = getCurrentTimeMsImpl();
            setPlayState(PlayState.STOP);
            controller.setPlaying(false);
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME_STOP, UPDATE_TIME);
            Logger.log(TAG, "PlaybackEventListener:::::onStopped");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            Logger.log(TAG, "PlaybackEventListener:::::onBuffering:" + isBuffering);
            setPlayState(PlayState.BUFFERING);
        }

        @Override
        public void onSeekTo(int timeMs) {
            Logger.log(TAG, "PlaybackEventListener:::::onSeekTo");
            setPlayState(PlayState.BUFFERING);
            // Reads the new position at once so the labels and seek bar jump to the seek target.
            currentTimeMs = getCurrentTimeMsImpl();
            updateProgress();
        }
    };
    private YouTubePlayer.OnFullscreenListener fullscreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean isFullscreen) {
            applyFullscreen(isFullscreen);
        }
    };

    /**
     * Applies layout first, then lets the subclass adjust its UI, then refreshes the controller
     * from the player so it shows the current play state and time after the switch.
     */
    private void applyFullscreen(boolean isFullscreen) {
        layoutForFullscreen(isFullscreen);
        updateFullscreenUi(isFullscreen);
        controller.setPlaying(isPlaying());
        controller.setDurationTime(TimeFormatter.format(durationMs));
        updateProgress();

        if (fullscreenChangedListener != null) {
            fullscreenChangedListener.onFullscreenChanged(isFullscreen);
        }
    }

    protected abstract void updateFullscreenUi(boolean isFullscreen);

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void layoutForFullscreen(boolean isFullscreen) {
        // Both casts require LinearLayout parameters, so this view's own parent must be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LayoutParams) playerView.getLayoutParams();
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (isFullscreen) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.rightMargin = 0;

            // Replaces the WRAP_CONTENT height set just above with the same 0 height and weight 1
            // used when the view was built.
            params.height = 0;
            params.weight = 1;
        }
    }

    public void initialize() {
        // Buttons stay disabled until onLoaded re-enables them.
        controller.setControllerButtonsEnabled(false);
        try {
            // Initialization result arrives later through onInitializationSuccess or
            // onInitializationFailure; an exception thrown here is caught and ignored.
            playerView.initialize(API_KEY, this);
        } catch (Exception e) {
        }
    }

    private void loadVideo(String videoId) {
        if (player != null) {
            try {
                // With autoPlay on, the video loads and starts at once; otherwise cueVideo only
                // prepares it and waits for play().
                if (autoPlay) {
                    player.loadVideo(videoId);
                } else {
                    player.cueVideo(videoId);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setVideoUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // Takes the video id from the v query parameter, so a URL whose query has v=abc yields
        // abc.
        Uri uri = Uri.parse(videoUrl);
        try {
            String parameter = uri.getQueryParameter("v");
            Logger.log(TAG, "parameter:" + parameter);
            videoId = parameter;
            loadVideo(videoId);
        } catch (UnsupportedOperationException e) {
            ToastUtils.showToast(R.string.durec_youtube_link_not_found);
        }
    }

    public void setVideoId(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Logger.log(TAG, "videoId:" + videoId);
        this.videoId = videoId;
        loadVideo(videoId);
    }

    public void setFullscreen(boolean fullscreen) {
        applyFullscreen(fullscreen);
    }

    private boolean isPlayerPlaying() {
        boolean playing = false;
        if (player != null) {
            try {
                playing = player.isPlaying();
            } catch (Exception e) {
            }
        }
        return playing;

    }

    /**
     * True only when the library says it is playing and the tracked state is PLAYING, so buffering
     * or seeking reads as not playing.
     */
    public boolean isPlaying() {
        if (player != null) {
            boolean playerPlaying = isPlayerPlaying();
            if (playerPlaying) {
                return playState == PlayState.PLAYING;
            }
        }
        return false;
    }

    public boolean isPlaybackFinished() {
        Logger.log(TAG, "play state:" + playState + " current:" + currentTimeMs + " duration:" + durationMs);
        // Finished means stopped exactly at the cached duration; with currentTimeMs 59000 and
        // durationMs 60000 after a stop, this returns false.
        return playState == PlayState.STOP && currentTimeMs == durationMs;
    }

    public void pause() {
        if (player != null) {
            try {
                player.pause();
            } catch (Exception e) {
            }
        }
    }

    public void play() {
        if (player != null) {
            try {
                player.play();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears only the controller display and queued handler messages; the player, the state and
     * the cached times are left as they are.
     */
    public void reset() {
        controller.setCurrentTime(TimeFormatter.format(DEFAULT_EMPTY_TIME));
        controller.setDurationTime(TimeFormatter.format(DEFAULT_EMPTY_TIME));
        controller.setProgress(0, 0);
        controller.setControllerButtonsEnabled(true);
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
            }
            // The player reference is cleared even if release() threw, so later calls treat the
            // view as uninitialized.
            player = null;
            loaded = false;
            controller.setControllerButtonsEnabled(true);
            handler.removeCallbacksAndMessages(null);
        }
        // Runs even when there was no player, so the state always ends as IDLE.
        setPlayState(PlayState.IDLE);
    }

    /**
     * Falls back to the cached currentTimeMs when there is no player or the query throws.
     */
    private int getCurrentTimeMsImpl() {
        if (player != null) {
            try {
                return player.getCurrentTimeMillis();
            } catch (Exception e) {
            }
        }
        return currentTimeMs;
    }

    public int getCurrentTimeMs() {
        if (player != null) {
            return getCurrentTimeMsImpl();
        }
        return currentTimeMs;
    }

    private int getDurationMsImpl() {
        if (player != null) {
            try {
                return player.getDurationMillis();
            } catch (Exception e) {
            }
        }
        return durationMs;
    }

    public int getDurationMs() {
        // Returns only the cached value; it is refreshed in onLoaded and each updateProgress call.
        return durationMs;
    }

    /**
     * The new position is reported back through onSeekTo.
     */
    public void seekTo(int timeMs) {
        if (player != null) {
            try {
                player.seekToMillis(timeMs);
            } catch (Exception e) {
            }
        }
    }

    private void updateProgress() {
        int duration = getDurationMsImpl();
        // Clamps the position to the duration; with current 61000 and duration 60000, the labels
        // and seek bar show 60000.
        int current = Math.min(getCurrentTimeMsImpl(), duration);
        controller.setCurrentTime(TimeFormatter.format(current));
        controller.setDurationTime(TimeFormatter.format(duration));
        controller.setProgress(current, duration);
        // Posting the next message is what keeps the loop running: each update message calls this
        // method, which posts another 200 ms later until a stop message or
        // removeCallbacksAndMessages ends it.
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, UPDATE_TIME);
        durationMs = duration;
    }

    public void setOnVideoLoadedListener(VideoLoadedListener videoLoadedListener) {
        this.videoLoadedListener = videoLoadedListener;
    }

    public void setOnPlayerViewClickListener(View.OnClickListener onPlayerViewClickListener) {
        this.playerViewClickListener = onPlayerViewClickListener;
    }

    public void setOnPlayStateChangedListener(PlayStateChangedListener onPlayStateChangedListener) {
        this.playStateChangedListener = onPlayStateChangedListener;
    }

    public void setOnVideoErrorListener(VideoErrorListener videoErrorListener) {
        this.videoErrorListener = videoErrorListener;
    }

    public void setOnFullscreenChangedListener(FullscreenChangedListener onFullscreenChangedListener) {
        this.fullscreenChangedListener = onFullscreenChangedListener;
    }

    public void setOnVideoCompletedListener(VideoCompletedListener onVideoCompletedListener) {
        this.videoCompletedListener = onVideoCompletedListener;
    }

    public void setOnInitialResultListener(InitialResultListener onInitialResultListener) {
        this.initialResultListener = onInitialResultListener;
    }

    protected abstract void showControls();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only to observe ACTION_DOWN on any child, including the player view;
        // returning the superclass result keeps the touch flowing to the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.log(TAG, "PlayerView click event:");
            showControls();
            if (playerViewClickListener != null) {
                playerViewClickListener.onClick(this);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                // The toggle follows the library's own playing flag, not playState.
                boolean playing = isPlayerPlaying();
                try {
                    if (playing) {
                        player.pause();
                    } else {
                        player.play();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Does nothing when clicked, for controller views that need a click listener without any
     * action.
     */
    protected View.OnClickListener noOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // True only between touch start and stop, so progress changes made by updateProgress do
        // not rewrite the label.
        private boolean tracking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (tracking) {
                // Progress is on a 0 to 1000 scale: progress 250 with durationMs 120000 gives
                // 30000 ms. The long cast keeps the product from overflowing int, for example 1000
                // times 3000000.
                int currentTime = (int) ((long) progress * durationMs / 1000);
                controller.setCurrentTime(TimeFormatter.format(currentTime));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            setPlayState(PlayState.SEEKING);
            // Stops the refresh loop so the player's position does not move the thumb while the
            // user drags it.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            // Same 0 to 1000 mapping in float: progress 250 over 1000, times 120000, gives 30000
            // ms.
            int timeMs = (int) (((float) seekBar.getProgress()) * 1.0F / 1000 * durationMs);
            seekTo(timeMs);
            // Restarts the refresh loop that was stopped when tracking began.
            updateProgress();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued progress and stop messages so no controller updates run after the view
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
    }
}
