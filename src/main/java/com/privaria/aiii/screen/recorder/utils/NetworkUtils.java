package com.privaria.aiii.screen.recorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network: whether it is connected, and by what (1 Wi-Fi, 4 mobile data, 2 other,
 * 0 none).
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** With checkAvailable the network must also be usable, not only connected. */
    public static boolean isConnected(Context context, boolean checkAvailable) {
        NetworkInfo info = activeNetwork(context);
        // With checkAvailable false, a connected network is enough.
        return info != null && info.isConnected() && (!checkAvailable || info.isAvailable());
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 4;
            // Types other than Wi-Fi and mobile data, such as Ethernet, count as 2.
            default:
                return 2;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // This checks connection only, not availability.
        return isConnected(context, false);
    }
}
