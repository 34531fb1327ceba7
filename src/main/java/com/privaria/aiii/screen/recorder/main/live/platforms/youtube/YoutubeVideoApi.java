/*
 * Fetches YouTube video and channel details as JSON over HttpURLConnection and maps them onto
 * plain objects. Both fetch methods go through firstItem, which takes the first entry of the
 * answer's items and calls request, and request builds the address from the stored or default base
 * URL. The fetch methods log and swallow errors. request and firstItem throw, so
 * YoutubeSubscriptionApi, which calls request directly, sees the HTTP status and body.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube;

import android.content.Context;
import android.net.Uri;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.videos.live.model.YoutubeVideoInfo;
import com.privaria.aiii.screen.recorder.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking client of the YouTube Data API v3 (videos.list, channels.list), whose address is the
 * setting "youtube_api_url". Call it off the main thread; it answers null on any failure.
 */
public class YoutubeVideoApi {

    /**
     * fetchChannelInfo fills these fields. Counts are 0 when the statistics leave them out, and
     * unavailable mirrors hiddenSubscriberCount.
     */
    public static class YoutubeChannelInfo {
        public String id;
        public String title;
        public String avatarUrl;
        public String description;
        public long videoCount;
        public long subscriberCount;
        public boolean unavailable;
    }

    public static YoutubeVideoInfo fetchVideoInfo(String videoId) {
        try {
            JSONObject snippet = firstItem("/videos?part=snippet&id=" + Uri.encode(videoId)).getJSONObject("snippet");
            YoutubeVideoInfo info = new YoutubeVideoInfo();
            info.title = snippet.optString("title");
            // A missing channelId stays null rather than an empty string.
            info.channelId = snippet.optString("channelId", null);
            // The thumbnail of size high, or null if the snippet has none.
            info.thumbnailUrl = thumbnail(snippet, "high");
            return info;
        } catch (Exception e) {
            Logger.log("ytapi", "video " + videoId + ": " + e);
            return null;
        }
    }

    public static YoutubeChannelInfo fetchChannelInfo(String channelId) {
        try {
            JSONObject item = firstItem("/channels?part=snippet,statistics&id=" + Uri.encode(channelId));
            JSONObject snippet = item.getJSONObject("snippet");
            // A channel answer without statistics throws here, so the whole fetch gives null.
            JSONObject statistics = item.getJSONObject("statistics");
            YoutubeChannelInfo info = new YoutubeChannelInfo();
            info.id = item.getString("id");
            info.title = snippet.optString("title");
            info.description = snippet.optString("description");
            info.avatarUrl = thumbnail(snippet, "default");
            info.videoCount = statistics.optLong("videoCount");
            info.subscriberCount = statistics.optLong("subscriberCount");
            info.unavailable = statistics.optBoolean("hiddenSubscriberCount");
            return info;
        } catch (Exception e) {
            Logger.log("ytapi", "channel " + channelId + ": " + e);
            return null;
        }
    }

    private static JSONObject firstItem(String path) throws Exception {
        JSONArray items = new JSONObject(request("GET", path, null)).getJSONArray("items");
        // An empty items array is not an HTTP error, so it is turned into an IOException here. A
        // missing items key throws from getJSONArray.
        if (items.length() == 0) {
            throw new IOException("no item for " + path);
        }
        return items.getJSONObject(0);
    }

    private static String thumbnail(JSONObject snippet, String size) {
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        // Null when either the thumbnails map or the asked size is absent. An entry without url
        // gives an empty string.
        JSONObject thumb = thumbnails == null ? null : thumbnails.optJSONObject(size);
        return thumb == null ? null : thumb.optString("url");
    }

    /**
     * Sends one API request and answers its body. An HTTP error throws an IOException whose
     * message holds the status and the body, e.g. "HTTP 400: {...own channel...}".
     */
    public static String request(String method, String path, String body) throws IOException {
        Context context = ScreenRecorderApplication.getAppContext();
        // A base URL stored under youtube_api_url in the live_servers preferences overrides the
        // app's string resource. The path is appended to it as is.
        String base = context.getSharedPreferences("live_servers", Context.MODE_PRIVATE)
                .getString("youtube_api_url", context.getString(R.string.youtube_api_url));
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setRequestMethod(method);
            // Only calls with a body send one, as JSON; the GET and DELETE callers here pass null.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // From 400 up, the body is read from the error stream. That stream can be null, which
            // leaves an empty text.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // read gives -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            String text = bytes.toString("UTF-8");
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + text);
            }
            return text;
        } finally {
            // Runs on success and on every throw, including the HTTP error above.
            conn.disconnect();
        }
    }
}
