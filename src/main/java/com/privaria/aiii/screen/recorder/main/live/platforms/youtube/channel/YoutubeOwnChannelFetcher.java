/*
 * fetch runs one channels request on the executor's thread and calls back on that same thread.
 * Success carries the first item's id, an empty list calls onFailure, and any exception calls
 * onError.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.channel;

import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.YoutubeVideoApi;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/** Finds the signed-in user's own channel (channels.list mine=true) in the background. */
public class YoutubeOwnChannelFetcher {

    public interface OwnChannelCallback {
        void onSuccess(OwnChannelResult result);

        void onFailure();

        void onError(Exception e);
    }

    public static class OwnChannelResult {
        private final String channelId;

        OwnChannelResult(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    public static void fetch(final OwnChannelCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A response that has no items array throws JSONException and so reaches
                    // onError, not onFailure.
                    JSONArray items = new JSONObject(YoutubeVideoApi.request("GET", "/channels?part=id&mine=true", null))
                            .getJSONArray("items");
                    if (items.length() == 0) {
                        callback.onFailure();
                    } else {
                        // Only the first item's id is used; any further channels in the list are
                        // ignored.
                        callback.onSuccess(new OwnChannelResult(items.getJSONObject(0).getString("id")));
                    }
                } catch (Exception e) {
                    // The catch also wraps the callback calls, so an exception thrown inside
                    // onSuccess or onFailure is passed to onError as well.
                    callback.onError(e);
                }
            }
        });
    }
}
