package com.drateria.diii.notify.download;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

/**
 * The stored record of one download (AOSP's DownloadInfo row), keyed by its uri.
 */
public class DownloadTask {

    private static final Gson GSON = new Gson();

    public String key;
    public String uri;
    public String notifyId;
    public String extras;
    public String allowedNetworkTypes;
    /** 192 while running, 200 when done, else the error status. */
    public int status;
    /** The downloaded file, once status is 200. */
    public String fileName;
    /**
     * Gson skips transient fields, so parse() leaves networkPolicy and headers null; set both
     * before the task runs.
     */
    transient NetworkPolicy networkPolicy;
    /** The request's headers, sent with the GET; set at each start, not stored. */
    transient List<HeaderPair> headers;

    /**
     * The context is not kept.
     */
    public DownloadTask(Context context) {
    }

    public String serialize() {
        return GSON.toJson(this);
    }

    public static DownloadTask parse(String value) {
        return GSON.fromJson(value, DownloadTask.class);
    }
}
