/*
 * Stores each DownloadTask as its serialized string in the config table of a database opened at
 * class load, keyed by task.key. loadItem parses the string back, and clear empties the table.
 */
package com.quanenix.sdk.notify.store;

import android.text.TextUtils;

import com.quanenix.sdk.data.db.Database;
import com.quanenix.sdk.data.db.Table;
import com.drateria.diii.notify.NotifyManager;
import com.quanenix.sdk.notify.config.StoreNames;
import com.drateria.diii.notify.download.DownloadTask;

public class NotifyItemStore {
    private static Database itemStore = Database.open(NotifyManager.getContext(), "notify_items", StoreNames.databaseName());
    private static Table configStore = itemStore.table("config");

    public static boolean saveItem(DownloadTask task) {
        if (task == null) {
            return false;
        }
        String key = task.key;
        String value = task.serialize();
        // Returns the table's own put result; a null task returns false without touching the
        // store.
        return configStore.put(key, value);
    }

    public static DownloadTask loadItem(String key) {
        String value = configStore.get(key, null);
        // A missing key yields the null default, and an empty stored string is treated as absent
        // too.
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            return DownloadTask.parse(value);
        }
    }

    public static void clear() {
        configStore.clear();
    }
}
