/*
 * Performs one download task on the calling thread: it checks the network, prepares the target
 * file, streams an HTTP GET to disk and then saves the outcome. Every expected failure becomes a
 * DownloadException with a status code, so run ends by saving the task and notifying listeners
 * whether the download worked or not. The task's transient networkPolicy and headers must be set
 * before run, because the checks and the request read them directly.
 */
package com.drateria.diii.notify.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.NotifyEvent;
import com.quanenix.sdk.notify.store.NotifyItemStore;

import org.apache.http.HttpHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

/**
 * Runs one download (AOSP's DownloadThread): one GET of the task's uri, with its headers, into its
 * target file, then stores the task's final status and raises a NotifyEvent for the task's key.
 */
class DownloadRunnable implements Runnable {

    /**
     * Codes follow the download-manager scheme of 200 for success, 19x for waiting states and 4xx
     * for errors. An HTTP failure stores the server's own code instead of one of these.
     */
    static final int STATUS_SUCCESS = 200;
    static final int STATUS_WAITING_FOR_NETWORK = 195;
    static final int STATUS_QUEUED_FOR_WIFI = 196;
    static final int STATUS_HTTP_DATA_ERROR = 495;

    private final Context context;
    private final DownloadTask task;

    DownloadRunnable(Context context, DownloadTask task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        // path stays null until ensureTargetFile returns, so a failed network check leaves no file
        // to delete.
        String path = null;
        try {
            checkNetwork();
            path = DownloadUtils.ensureTargetFile(task.uri, task.notifyId);
            download(path);
            // fileName and status 200 are set together only after the whole body has been written;
            // NotifyManager.getCachedFilePath accepts a file only when both hold and the file
            // exists.
            task.fileName = path;
            task.status = STATUS_SUCCESS;
        } catch (DownloadException e) {
            if (DebugConfig.DEBUG) {
                Logger.debug("download failed: " + task.uri + ": " + e.getMessage());
            }
            task.status = e.statusCode;
            // Removes any partly written file, so no truncated copy stays on disk after a failure.
            if (path != null) {
                new File(path).delete();
            }
        }
        // Saving happens on both the success and the failure path before the event is raised.
        // Listeners registered under task.key receive the final status, and NotifyManager's image
        // listener acts only on 200.
        NotifyItemStore.saveItem(task);
        ListenerRegistry.getInstance().onNotify(new NotifyEvent(task.key, task.notifyId, task.status));
    }

    /**
     * Needs a connected network that is not roaming and, when the task names allowed network
     * types ("WIFI", "MOBILE"), one of those; a network other than Wi-Fi counts as mobile.
     */
    private void checkNetwork() throws DownloadException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Roaming comes from the task's policy, not from NetworkInfo, and is treated the same as
        // having no connection (195).
        if (info == null || !info.isConnected() || task.networkPolicy.isRoaming()) {
            throw new DownloadException(STATUS_WAITING_FOR_NETWORK, "no usable network");
        }
        // Any non-Wi-Fi type counts as MOBILE. The allowed list is matched by substring after
        // upper-casing, so "wifi,mobile" allows both, while "wifi" rejects a cellular link with
        // 196.
        String type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        if (!TextUtils.isEmpty(task.allowedNetworkTypes)
                && !task.allowedNetworkTypes.toUpperCase(Locale.US).contains(type)) {
            throw new DownloadException(STATUS_QUEUED_FOR_WIFI, "network " + type + " not allowed");
        }
    }

    private void download(String path) throws DownloadException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(task.uri);
            HttpHost host = ProxyHelper.getPreferredProxy(context, task.uri);
            // When ProxyHelper returns a host, the connection goes through it as an HTTP proxy;
            // otherwise it opens directly.
            conn = (HttpURLConnection) (host == null ? url.openConnection() : url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), host.getPort()))));
            conn.setInstanceFollowRedirects(true);
            for (HeaderPair header : task.headers) {
                conn.addRequestProperty(header.first, header.second);
            }
            // Any code other than 200, such as 206 or a redirect that was not followed, fails the
            // task with the server's code, for example 404.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException(code, "http status " + code);
            }
            // An unknown length is reported as -1 and so passes this check. For example, a 30 MB
            // body against a 10 MB limit fails with 196 before anything is written.
            if (conn.getContentLengthLong() > task.networkPolicy.getMaxTotalSize()) {
                throw new DownloadException(STATUS_QUEUED_FOR_WIFI, "too large for this network");
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1, the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Connection, read and write errors all become 495, keeping the original exception as
            // the cause.
            throw new DownloadException(STATUS_HTTP_DATA_ERROR, e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
