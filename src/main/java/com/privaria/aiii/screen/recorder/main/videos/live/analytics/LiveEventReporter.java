/*
 * Builds live-feed analytics events as nested JSON and hands each one to the SDK's trackJson call.
 * Every public method fixes an event action string and a numeric action code (show 1, detail click
 * 2, channel click 3, timed show 4) and delegates to one of two private builders. The two builders
 * differ only in whether the data object carries channelId or duration. The only shared state is
 * the set of video ids already reported by reportShowOnce.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.analytics;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvarex.sdk.core.IplSdk;

public class LiveEventReporter {
    /**
     * Created lazily on the first reportShowOnce call and never cleared here, so deduplication
     * lasts as long as the loaded class; HashSet also accepts and deduplicates a null videoId.
     */
    private static Set<String> shownVideoIds;//记录已上报曝光的ID

    /**
     * 曝光上报（一次会话同一个videoId只上报一次）
     * @param videoId 视频ID
     * @param channelId 频道ID
     */
    public static void reportShowOnce(String videoId, String channelId) {
        if (shownVideoIds == null) {
            shownVideoIds = new HashSet<>();
        }
        // A repeat videoId sends nothing, even if its channelId differs from the first call, whose
        // channelId is the only one reported.
        if (shownVideoIds.contains(videoId)) {
            return; // 已经展示上报过
        }
        shownVideoIds.add(videoId);
        sendEvent("show", 1, videoId, channelId);
    }

    /**
     * 点击上报
     * @param videoId 视频ID
     * @param channelId 频道ID
     */
    public static void reportClickDetail(String videoId, String channelId) {
        sendEvent("click", 2, videoId, channelId);
    }

    /**
     * 点击上报
     * @param videoId 视频ID
     * @param channelId 频道ID
     */
    public static void reportClickChannel(String videoId, String channelId) {
        sendEvent("click", 3, videoId, channelId);
    }

    /**
     * 曝光上报（每次调用都上报）
     * @param videoId 视频ID
     * @param duration 曝光展示时长
     */
    public static void reportShowWithDuration(String videoId, long duration) {
        sendEventWithDuration("show", 4, videoId, duration);
    }

    // 私有方法：构造并发送事件
    private static void sendEvent(String eventAction, int action, String videoId, String channelId) {
        // Payload shape: {"ipl_string": {"mod": "livefeed", "event_action": eventAction, "data":
        // {videoId, channelId, action}}}; if building it throws JSONException, the event is not
        // sent and nothing is reported to the caller.
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("videoId", videoId);
            dataObj.put("channelId", channelId);
            dataObj.put("action", action);

            JSONObject iplStringObj = new JSONObject();
            iplStringObj.put("mod", "livefeed");
            iplStringObj.put("event_action", eventAction);
            iplStringObj.put("data", dataObj);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ipl_string", iplStringObj);

            IplSdk.trackJson(jsonObject);
        } catch (JSONException e) {
        }
    }

    // 私有方法：构造并发送事件（带 duration）
    private static void sendEventWithDuration(String eventAction, int action, String videoId, long duration) {
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("videoId", videoId);
            dataObj.put("duration", duration);
            dataObj.put("action", action);

            JSONObject iplStringObj = new JSONObject();
            iplStringObj.put("mod", "livefeed");
            iplStringObj.put("event_action", eventAction);
            iplStringObj.put("data", dataObj);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ipl_string", iplStringObj);

            IplSdk.trackJson(jsonObject);
        } catch (JSONException e) {
        }
    }
}
