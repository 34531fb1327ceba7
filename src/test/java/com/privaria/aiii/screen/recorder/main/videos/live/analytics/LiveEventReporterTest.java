/*
 * Checks that LiveEventReporter calls become livefeed events. The test restarts the app, makes one
 * call of each kind, then reads back the recorded events and compares them, in order, with an
 * expected list.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.analytics;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.events;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.restartApp;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveEventReporterTest {

    /**
     * Keeps only events whose ipl_string object has mod livefeed and flattens each into
     * action:code:videoId:channelId:duration. opt() yields null for a missing key, which prints as
     * the word null.
     */
    private static List<String> liveFeedEvents() throws Exception {
        List<String> found = new ArrayList<>();
        for (JSONObject event : events()) {
            JSONObject ipl = event.optJSONObject("ipl_string");
            if (ipl != null && "livefeed".equals(ipl.optString("mod"))) {
                JSONObject data = ipl.getJSONObject("data");
                found.add(ipl.getString("event_action") + ":" + data.getInt("action") + ":" + data.getString("videoId")
                        + ":" + data.opt("channelId") + ":" + data.opt("duration"));
            }
        }
        return found;
    }

    @Test
    public void liveFeedEventsReachIplOnceShownOncePerVideo() throws Exception {
        restartApp();
        LiveEventReporter.reportShowOnce("live-a", "UC_a");
        LiveEventReporter.reportShowOnce("live-a", "UC_a");
        LiveEventReporter.reportClickDetail("0", "UC_a");
        LiveEventReporter.reportClickChannel("live-a", "UC_a");
        LiveEventReporter.reportShowWithDuration("live-a", 1500);
        // The second reportShowOnce for live-a adds no entry, so there is only one show entry for
        // it. The four kept calls map to action codes 1 to 4 in call order.
        assertEquals("[show:1:live-a:UC_a:null, click:2:0:UC_a:null, click:3:live-a:UC_a:null, show:4:live-a:null:1500]",
                liveFeedEvents().toString());
    }
}
