package com.privaria.aiii.screen.recorder.media.util;

/**
 * Media size arithmetic.
 */
public class MediaUtils {

    /** How long the given bytes last at the given bits per second, in milliseconds. */
    public static long bytesToSeconds(long bytes, int bitsPerSecond) {
        // Returns milliseconds despite the name. Example: 500000 bytes at 4000000 bits/s gives
        // 500000 × 8 × 1000 / 4000000 = 1000 ms. Integer division truncates, and a rate of 0
        // throws ArithmeticException.
        return bytes * 8 * 1000 / bitsPerSecond;
    }
}
