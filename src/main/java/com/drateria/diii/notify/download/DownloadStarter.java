/*
 * Starts a background download for a request. It reuses the stored task keyed by the request's
 * URI, or creates and saves a new one. It then copies the request's fields onto the task and runs
 * it on a new thread. All tasks share one lazily built network policy.
 */
package com.drateria.diii.notify.download;

import android.content.Context;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.NotifyManager;
import com.quanenix.sdk.notify.store.NotifyItemStore;

import java.util.LinkedList;
import java.util.List;

public class DownloadStarter {

    private static NetworkPolicy networkPolicy;

    /**
     * Requests that a background download starting
     * 
     * @param request the containing all the required data for the download
     *
     * @return whether the download will be performed
     */
    public static boolean startDownload(DownloadRequest request) {
        if (DebugConfig.DEBUG) {
            Logger.debug("download task: " + request.toString());
        }
        // A task found here keeps its other stored state, but every request field below overwrites
        // it on each call.
        DownloadTask downloadTask = NotifyItemStore.loadItem(request.uri);
        Context context = NotifyManager.getContext();
        // A new task uses the URI as both its uri and its key, and is saved before the request
        // fields are assigned.
        if (null == downloadTask) {
            downloadTask = new DownloadTask(context);
            downloadTask.uri = request.uri;
            downloadTask.key = request.uri;
            NotifyItemStore.saveItem(downloadTask);
        }
        downloadTask.networkPolicy = getNetworkPolicy();
        downloadTask.notifyId = request.notifyId;
        downloadTask.extras = request.extras;
        downloadTask.allowedNetworkTypes = request.allowedNetworkTypes;
        downloadTask.headers = request.headers;
        // Set on every call, so a reused task is reset to this status too.
        downloadTask.status = 192;
        DownloadRunnable downloadRunnable = new DownloadRunnable(context, downloadTask);
        // Nothing is refused or checked before this, so the method returns true on every path.
        new Thread(downloadRunnable).start();
        return true;
    }

    /**
     * Synchronized so that concurrent first calls build only one SystemNetworkPolicy for all
     * tasks.
     */
    private static synchronized NetworkPolicy getNetworkPolicy() {
        if (null == networkPolicy) {
            networkPolicy = new SystemNetworkPolicy(NotifyManager.getContext());
        }
        return networkPolicy;
    }

    public static final class DownloadRequest {

        public String notifyId;

        public String uri;

        public String allowedNetworkTypes;

        public String extras;

        /**
         * Sent with the download's request.
         */
        public List<HeaderPair> headers = new LinkedList<HeaderPair>();

        @Override
        public String toString() {
            return "notify id: " + notifyId + ", uri: " + uri + ", allowedNetworkTypes: " + allowedNetworkTypes + ", extras: " + extras;
        }
    }

}
