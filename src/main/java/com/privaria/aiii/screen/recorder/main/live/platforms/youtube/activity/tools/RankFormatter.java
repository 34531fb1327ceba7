/*
 * Maps a day count to a localized range label and keeps one label in a static field shared by
 * every caller. Until initRankRange is called, getCurrentRangeName returns the empty string.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;

import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.util.Arrays;
import java.util.List;

/** Names of the leader board's rank ranges (days: 1 this stream, 7, 30, 0 no limit). */
public class RankFormatter {

    private static String currentRangeName = "";

    /** Sets the range that the leader board shows as its current one. */
    public static void initRankRange(Context context, int days) {
        currentRangeName = getRangeName(context, days);
    }

    public static String getCurrentRangeName() {
        return currentRangeName;
    }

    /**
     * Any value other than 1, 7 or 30 gets the no-limit label, so 0, 14 and -1 all give the same
     * text.
     */
    public static String getRangeName(Context context, int days) {
        switch (days) {
            case 1:
                return context.getString(R.string.durec_live_tools_rank_range_by_single_stream);
            case 7:
                return context.getString(R.string.durec_live_tools_rank_range_by_week);
            case 30:
                return context.getString(R.string.durec_live_tools_rank_range_by_month);
            default:
                return context.getString(R.string.durec_live_tools_rank_range_no_limit);
        }
    }

    /**
     * The order is fixed at 1, 7, 30, then no limit, so index 3 corresponds to 0 days;
     * Arrays.asList returns a fixed-size list that cannot grow or shrink.
     */
    public static List<String> getRangeNames(Context context) {
        return Arrays.asList(getRangeName(context, 1), getRangeName(context, 7), getRangeName(context, 30),
                getRangeName(context, 0));
    }
}
