package com.drateria.diii.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.download.DownloadStarter;
import com.drateria.diii.notify.download.DownloadTask;
import com.drateria.diii.notify.download.ListenerRegistry;
import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.eiii.aiii.R;
import com.drateria.eiii.aiii.view.NotifySimplePushActivity;
import com.google.gson.Gson;
import com.quanenix.sdk.dxbase.TaskScheduler;
import com.quanenix.sdk.notify.storage.StorageDirectories;
import com.quanenix.sdk.notify.store.NotifyItemStore;
import com.quanenix.sdk.notify.store.NotifyStore;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the notify SDK (also named com.quanenix.sdk.notify.NotifyManager): holds the app
 * context, the notify items fetched from the SDK's server and their click listeners, and knows
 * where each item's image is cached.
 */
public class NotifyManager {

    /** The app's callback for a notify's button; returns whether it handled the click. */
    public interface NotifyListener {
        boolean onNotifyClick(String notifyId, Bundle extra);
    }

    /** Watches download/notify state changes. */
    public interface NotifyListener2 {
        void onNotify(NotifyEvent event);
    }

    private static Context context;
    private static final Map<String, DownloadInfo> items = new ConcurrentHashMap<>();
    private static final Map<String, NotifyListener> listeners = new ConcurrentHashMap<>();

    /**
     * Starts the SDK: keeps the app context, moves old storage folders and fetches the notify items.
     */
    public static void init(Context ctx) {
        // Keeping the application context means the static field never holds an activity.
        context = ctx.getApplicationContext();
        StorageDirectories.startMigration();
        fetchItems();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Fetches the item list (JSON) from the server the setting "server_url" names, in the
     * background, and adds each item.
     */
    public static void fetchItems() {
        // Reads the static context, so init must have run first.
        final String url = context.getSharedPreferences("notify_sdk", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.notify_server_url));
        // The network request runs off the calling thread.
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        // A "null" body gives a null array, and the NPE that follows is caught
                        // below like any other failure.
                        for (DownloadInfo item : new Gson().fromJson(new InputStreamReader(in, "UTF-8"), DownloadInfo[].class)) {
                            addNotifyItem(item);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // A failure is dropped silently and is never retried here.
                    if (DebugConfig.DEBUG) {
                        Logger.debug("fetch notify items failed: " + url, e);
                    }
                }
            }
        });
    }

    /**
     * Keeps the item and caches its image; once cached, a "notfdialog" item not yet shown opens
     * the notify dialog.
     */
    static void addNotifyItem(final DownloadInfo item) {
        // The item is stored before its image is cached, so getNotifyItem finds it even while the
        // image downloads. An item with the same id replaces the earlier one.
        items.put(item.id, item);
        final String url = item.image.getUrl();
        // When the image is already cached, no download starts and no listener is added.
        if (getCachedFilePath(url, item.id) != null) {
            onImageCached(item);
            return;
        }
        ListenerRegistry.getInstance().addListener(url, new NotifyListener2() {
            @Override
            public void onNotify(NotifyEvent event) {
                // The listener removes itself on its first event, whatever the status, so a failed
                // download opens nothing. Only a new addNotifyItem tries again.
                ListenerRegistry.getInstance().removeListener(url, this);
                if (event.status == 200) {
                    onImageCached(item);
                }
            }
        });
        DownloadStarter.DownloadRequest request = new DownloadStarter.DownloadRequest();
        request.notifyId = item.id;
        request.uri = url;
        DownloadStarter.startDownload(request);
    }

    private static void onImageCached(DownloadInfo item) {
        if ("notfdialog".equals(item.config.type) && !NotifyStore.isShown(item.id)) {
            // The dialog is started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, NotifySimplePushActivity.class)
                    .putExtra("extra_notify_id", item.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * A "splash" item not yet shown whose image is cached, for the app's launch to show; or null.
     */
    public static DownloadInfo getSplashItem() {
        // A ConcurrentHashMap has no iteration order, so when several splash items qualify, any
        // one of them may be returned.
        for (DownloadInfo item : items.values()) {
            if ("splash".equals(item.config.type) && !NotifyStore.isShown(item.id)
                    && getCachedFilePath(item.image.getUrl(), item.id) != null) {
                return item;
            }
        }
        return null;
    }

    public static DownloadInfo getNotifyItem(String notifyId) {
        // A ConcurrentHashMap throws on a null key, hence the null check; the same applies in
        // getListener.
        return notifyId == null ? null : items.get(notifyId);
    }

    public static String getSavePath(String fileMd5, String fileName) {
        return new File(StorageDirectories.downloadDir(false, fileMd5), fileName).getPath();
    }

    /**
     * The downloaded file of the url, or null while it is not (or no longer) cached.
     */
    public static String getCachedFilePath(String url, String notifyId) {
        // The record is looked up by url alone, so items that share an image share one cached
        // file.
        DownloadTask task = NotifyItemStore.loadItem(url);
        // The file itself is checked as well, because it can be deleted after the record was saved
        // with status 200.
        if (task == null || task.status != 200 || task.fileName == null || !new File(task.fileName).exists()) {
            return null;
        }
        return task.fileName;
    }

    public static void setListener(String listenerKey, NotifyListener listener) {
        // A second listener under the same key replaces the first one.
        listeners.put(listenerKey, listener);
    }

    public static NotifyListener getListener(String listenerKey) {
        return listenerKey == null ? null : listeners.get(listenerKey);
    }
}
