/*
 * Starts a LiveServer fed from the JSON file under stubs/live-data and stores its YouTube API and
 * live base URLs in the live_servers preferences, returning the server so each test can stop it.
 */
package com.privaria.aiii.screen.recorder.main.videos.live;

import android.content.Context;

import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Starts the live stand-in server on 127.0.0.1 and points the app's settings at it. */
public final class LiveTestSupport {

    public static LiveServer startServer() throws Exception {
        LiveServer server = new LiveServer(new File("stubs/live-data/live.json"), 0);
        // commit() writes synchronously, so both URLs are stored before any code under test reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("live_servers", Context.MODE_PRIVATE).edit()
                .putString("youtube_api_url", server.url("/youtube/v3"))
                .putString("live_server_url", server.url("/live")).commit();
        return server;
    }
}
