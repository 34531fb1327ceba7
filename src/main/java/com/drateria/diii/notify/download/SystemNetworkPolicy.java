package com.drateria.diii.notify.download;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * An implementation of {@link NetworkPolicy} that just uses the system defaults.
 */
class SystemNetworkPolicy implements NetworkPolicy {

    /** The context for retrieving relevant system services */
    private Context context;
    private NotificationManager notificationManager;

    /**
     * Constructor
     * @param context used for the system service retrieval
     */
    public SystemNetworkPolicy(Context context) {
        this.context = context;
        // Fetched at construction, although none of the methods shown use it.
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRoaming() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && activeInfo.isRoaming();
    }

    /**
     * Long.MAX_VALUE means chunk size is effectively unlimited.
     */
    @Override
    public Long getMaxChunkSize() {
        return Long.MAX_VALUE;
    }

    /**
     * Long.MAX_VALUE means total size is effectively unlimited.
     */
    @Override
    public Long getMaxTotalSize() {
        return Long.MAX_VALUE;
    }

}
