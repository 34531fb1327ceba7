package com.bridalor.aiii;

/**
 * Crashlytics
 */
public interface RxConfigCrashlytics {
    /**
     * Log message
     *
     * @param prio android.util.Log
     * @param tag
     * @param msg
     */
    void log(int prio, String tag, String msg);

    /**
     * Log message
     *
     * @param msg
     */
    void log(String msg);

    /**
     * Log exception
     *
     * @param e
     */
    void logNonFatal(Throwable e);
}
