package com.privaria.aiii.screen.recorder.ui.notification;

import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Supplies the views and click intent that feed NotificationInfo.Builder.
 */
interface NotificationSource {
    RemoteViews getContentView();

    Intent getIntent();
}
