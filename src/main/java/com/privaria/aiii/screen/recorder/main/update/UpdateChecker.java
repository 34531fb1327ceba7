package com.privaria.aiii.screen.recorder.main.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.google.gson.Gson;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.BrowserUtils;
import com.privaria.aiii.screen.recorder.utils.MarketUtils;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Asks the update server (the setting "server_url", on this machine) for the latest version. When
 * it is newer than the installed one, the user is told and its store page opened. The answer is
 * kept until reset().
 */
public class UpdateChecker {
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    /** The server's answer. */
    static class UpdateInfo {
        int versionCode;
        String versionName;
        String url;
    }

    private UpdateInfo latest;

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public void reset() {
        latest = null;
    }

    /** True when an update was found and shown. */
    public boolean check(Context context, int source, boolean testServer) {
        // A failed fetch leaves latest null, so the next check asks again. An answer is kept even
        // when nothing is done with it.
        if (latest == null) {
            latest = fetch(context);
        }
        // Only versionCode is compared. If the installed version cannot be read it counts as 0, so
        // any positive code is newer.
        if (latest == null || latest.versionCode <= installedVersion(context)) {
            return false;
        }
        ToastUtils.show(context.getString(R.string.durec_update_found, latest.versionName));
        // Store page first, then the server's url in a browser; with neither, only the toast is
        // left.
        try {
            MarketUtils.openMarket(context, context.getPackageName());
        } catch (MarketUtils.MarketNotFoundException e) {
            try {
                BrowserUtils.openUrl(context, latest.url);
            } catch (BrowserUtils.BrowserNotFoundException ignored) {
                // The toast has told of the version.
            }
        }
        return true;
    }

    /** Fetched off the main thread; null when the server does not answer within a few seconds. */
    private static UpdateInfo fetch(Context context) {
        // A saved server_url overrides the built-in address.
        final String url = context.getSharedPreferences("update", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.update_server_url));
        FutureTask<UpdateInfo> task = new FutureTask<>(() -> {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), UpdateInfo.class);
            } finally {
                conn.disconnect();
            }
        });
        BackgroundExecutor.execute(task);
        try {
            // Blocks the caller for up to 5 seconds. A timeout, an I/O or parse failure or an
            // interrupt all give null, and a timed-out task keeps running.
            return task.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
