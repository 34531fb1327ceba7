/*
 * Sends video feed analytics events through IplSdk.trackJson and logs each payload. Every event
 * nests a data object holding videoId, an action and, for play time, a duration. That object sits
 * inside one with mod "videofeed" and an event_action, which is itself wrapped under the
 * ipl_string key. The show and click helpers share reportAction, while reportVideoPlayTime builds
 * the same shape with event_action "other". A JSONException is caught and logged, so callers never
 * see a failure from building the payload.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import com.privaria.aiii.screen.recorder.utils.Logger;
import com.alvarex.sdk.core.IplSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedReport {

    public static void reportVideoShow(int videoId) {
        reportAction(videoId, "show", "videoShow");
    }

    public static void reportVideoClick(int videoId) {
        reportAction(videoId, "click", "videoClick");
    }

    public static void reportShareClick(int videoId) {
        // Video and share clicks share event_action "click" and differ only in data.action.
        reportAction(videoId, "click", "shareClick");
    }

    private static void reportAction(int videoId, String eventAction, String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("videoId", videoId);
            data.put("action", action);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "videofeed");
            jsonObject.put("event_action", eventAction);
            jsonObject.put("data", data);


            JSONObject jsonParams = new JSONObject();
            jsonParams.put("ipl_string", jsonObject);

            IplSdk.trackJson(jsonParams);
            Logger.d("fir", jsonParams.toString());
        } catch (JSONException ex) {
            Logger.error("fir", "report reportAction failed", ex);
        }
    }

    public static void reportVideoPlayTime(int videoId, long playTime) {
        try {
            JSONObject data = new JSONObject();
            data.put("videoId", videoId);
            data.put("action", "playTime");
            data.put("duration", playTime);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mod", "videofeed");
            jsonObject.put("event_action", "other");
            jsonObject.put("data", data);


            JSONObject jsonParams = new JSONObject();
            jsonParams.put("ipl_string", jsonObject);

            IplSdk.trackJson(jsonParams);
            Logger.d("fir", jsonParams.toString());
        } catch (JSONException ex) {
            Logger.error("fir", "report reportVideoPlayTime failed", ex);
        }
    }

}
