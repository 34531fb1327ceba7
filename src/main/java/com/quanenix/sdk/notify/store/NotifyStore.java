/*
 * Records each shown notify item id in the "shown" table of the notify_items store, with the
 * current time as its value, and counts any stored value as shown.
 */
package com.quanenix.sdk.notify.store;

import com.drateria.diii.notify.NotifyManager;
import com.quanenix.sdk.data.db.Database;
import com.quanenix.sdk.data.db.Table;
import com.quanenix.sdk.notify.config.StoreNames;

/**
 * Remembers which notify items were shown.
 */
public class NotifyStore {

    /**
     * Builds a new Database and Table on each call, so the create-if-missing statement runs on
     * every access.
     */
    private static Table shown() {
        return Database.open(NotifyManager.getContext(), "notify_items", StoreNames.databaseName()).table("shown");
    }

    public static void markShown(String notifyId) {
        shown().put(notifyId, String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isShown(String notifyId) {
        return shown().get(notifyId, null) != null;
    }
}
