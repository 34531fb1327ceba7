package com.baby.mobula.reportsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's report uploader, which is not served and whose upload server can't be
 * had: it uploads nothing and keeps each record it is sent, in order, in {@link #b}.
 */
public class ReportSdk {

    private static ReportSdk instance;
    private static boolean debug;

    /** The records sent, each as {stype, content, flag}. */
    public final List<String[]> b = new ArrayList<>();

    public static synchronized ReportSdk getInstance(Context context) {
        if (instance == null) {
            instance = new ReportSdk();
        }
        return instance;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public void report(String stype, String content, int flag) {
        synchronized (b) {
            b.add(new String[]{stype, content, String.valueOf(flag)});
        }
    }
}
