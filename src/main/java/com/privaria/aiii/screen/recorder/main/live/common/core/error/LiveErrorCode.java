package com.privaria.aiii.screen.recorder.main.live.common.core.error;

/**
 * Why a live stream failed.
 */
public enum LiveErrorCode {
    /**
     * The side that failed: the live platform, the stream server or the media.
     */
    PLATFORM,
    STREAM_SERVER,
    MEDIA
}
