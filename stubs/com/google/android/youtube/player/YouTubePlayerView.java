package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API (not served), whose player runs in the YouTube
 * app's service. Without the YouTube app, initialize() fails with SERVICE_MISSING. With it, the
 * player here keeps the play state and position of the video it is given and reports them through
 * the listeners; it draws no frames and knows no video length, so its duration is 0.
 */
public final class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        try {
            getContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        // The listener is called before initialize returns here, while the library calls it later,
        // once it has bound to the YouTube app's service.
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private boolean playing;
        private long positionMs;
        private long playingSince;

        /**
         * This stub ignores the fullscreen flags, the fullscreen listener and the player style,
         * while the library applies them to how the player shows.
         */
        public void setFullscreenControlFlags(int flags) {
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        public void setPlayerStyle(PlayerStyle style) {
        }

        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
            positionMs = 0;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        public void loadVideo(String videoId) {
            cueVideo(videoId);
            if (stateListener != null) {
                stateListener.onVideoStarted();
            }
            play();
        }

        public boolean isPlaying() {
            return playing;
        }

        public void play() {
            if (videoId != null && !playing) {
                playing = true;
                playingSince = SystemClock.uptimeMillis();
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        }

        public void pause() {
            if (playing) {
                positionMs = getCurrentTimeMillis();
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        /**
         * Later calls still work on this player after release, while the library's released player
         * throws IllegalStateException when used again.
         */
        public void release() {
            playing = false;
            videoId = null;
        }

        public int getCurrentTimeMillis() {
            return (int) (playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs);
        }

        public int getDurationMillis() {
            return 0;
        }

        public void seekToMillis(int millis) {
            positionMs = millis;
            playingSince = SystemClock.uptimeMillis();
            if (playbackListener != null) {
                playbackListener.onSeekTo(millis);
            }
        }
    }
}
