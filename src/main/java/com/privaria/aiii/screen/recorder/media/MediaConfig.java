/*
 * Reads and writes recording settings in the "media_config" preferences, one key per setting; each
 * getter supplies its default while the key was never written. Setters use apply(), which updates
 * the in-memory values at once and writes the file in the background, so a get right after a set
 * already sees the new value.
 */
package com.privaria.aiii.screen.recorder.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The recording configuration, kept in preferences: video size, bitrate (bits/s), frame rate,
 * audio, orientation (100 auto, 102 landscape, 103 portrait) and record mode (0 standard,
 * 2 basic).
 */
public class MediaConfig {

    /**
     * Looked up on each call from the application context; Android returns the same cached object
     * for the same file name.
     */
    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("media_config", Context.MODE_PRIVATE);
    }

    /** The height of the recorded video, in pixels. */
    public static int getResolution() {
        // Defaults to 720 until set.
        return prefs().getInt("resolution", 720);
    }

    public static void setResolution(int height) {
        prefs().edit().putInt("resolution", height).apply();
    }

    public static int getBitrate() {
        // Defaults to 4,000,000 bits per second, that is 4 Mbit/s.
        return prefs().getInt("bitrate", 4000000);
    }

    public static void setBitrate(int bitrate) {
        prefs().edit().putInt("bitrate", bitrate).apply();
    }

    public static int getFramerate() {
        // Defaults to 30 frames per second.
        return prefs().getInt("framerate", 30);
    }

    public static void setFramerate(int framerate) {
        prefs().edit().putInt("framerate", framerate).apply();
    }

    public static boolean isAudioEnabled() {
        // On until turned off.
        return prefs().getBoolean("audio", true);
    }

    public static void setAudioEnabled(boolean enabled) {
        prefs().edit().putBoolean("audio", enabled).apply();
    }

    public static int getOrientation() {
        // Defaults to 100, auto.
        return prefs().getInt("orientation", 100);
    }

    public static void setOrientation(int orientation) {
        prefs().edit().putInt("orientation", orientation).apply();
    }

    public static int getRecordMode() {
        // Defaults to 0, standard.
        return prefs().getInt("record_mode", 0);
    }

    public static void setRecordMode(int mode) {
        prefs().edit().putInt("record_mode", mode).apply();
    }

    public static boolean isInvertColor() {
        // Off until set; the same holds for call_pause and screen_off_continue below.
        return prefs().getBoolean("invert_color", false);
    }

    public static void setInvertColor(boolean invert) {
        prefs().edit().putBoolean("invert_color", invert).apply();
    }

    public static boolean isCallPauseRecording() {
        return prefs().getBoolean("call_pause", false);
    }

    public static void setCallPauseRecording(boolean pause) {
        prefs().edit().putBoolean("call_pause", pause).apply();
    }

    public static boolean isScreenOffContinue() {
        return prefs().getBoolean("screen_off_continue", false);
    }

    public static void setScreenOffContinue(boolean keep) {
        prefs().edit().putBoolean("screen_off_continue", keep).apply();
    }
}
