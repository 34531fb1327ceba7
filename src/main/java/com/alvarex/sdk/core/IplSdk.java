/*
 * Sends install-attribution, device-context, event and periodic reports for the app through a
 * `ReportSender`, built around a single shared instance. `initWithSender` validates and copies the
 * config, then sets up storage, preferences, a main-thread handler and a worker `HandlerThread`,
 * and calls `start`. `start` arms a repeating alarm, queues a device-context report on the worker
 * thread and asks for install info. Install info is read only after two gates. `runWhenReady`
 * holds tasks until `resolveDeepLink` settles the deep link step. `runAfterReferrer` then waits
 * for a stored install referrer, forcing one 67 seconds after `firstActiveTime`. Most public
 * static methods call `ensureInitialized` first, so they throw `IllegalStateException` before
 * `init`.
 */
package com.alvarex.sdk.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.baby.mobula.reportsdk.ReportSdk;
import com.alvarex.sdk.sender.DefaultReportSender;
import com.alvarex.sdk.sender.ReportSender;
import com.alvarex.sdk.store.InstallInfo;
import com.alvarex.sdk.store.InstallReferrer;
import com.alvarex.sdk.store.ReportStorage;
import com.alvarex.sdk.util.BuildChecker;
import com.dalbera.iiii.device.DebugConfig;
import com.dalbera.iiii.device.DefaultReportHook;
import com.dalbera.iiii.device.DeviceIds;
import com.dalbera.iiii.device.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IplSdk {

    /**
     * Package-visible so the nested ResultCallback classes can reach the sender.
     */
    static IplSdk instance;
    /**
     * Read once when the class loads, so later changes to DebugConfig.debugEnabled made by init do not
     * affect it.
     */
    private static final boolean debugEnabled = DebugConfig.debugEnabled;
    /**
     * Holds the copy made in `initWithSender`, so later edits to the caller's `SdkConfig` object
     * do not reach it; its `firstActiveTime` drives both the 24-hour context-report cut-off and
     * the 67-second referrer wait.
     */
    public SdkConfig config;
    ReportSender sender;
    private ReportStorage store;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set to true only by `initWithSender`; `ensureInitialized` refuses every guarded call while
     * it is false.
     */
    private boolean initialized = false;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    /**
     * Tasks queued by `runWhenReady` while the deep link step is unsettled; `runPendingTasks`
     * posts them to the main thread in insertion order and then empties the list.
     */
    private List<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Set by the first `flushPending` and not cleared anywhere here, so later calls to
     * `flushPending` return at once without resolving the deep link step again.
     */
    private boolean flushing = false;
    private ReportHook hook;

    // Lets the install-info callback reach the private report method
    static void dispatchInstallInfo(IplSdk sdk, InstallInfo installInfo) {
        sdk.reportInstallInfo(installInfo);
    }

    // Lets the test-mode deep link step count a try and resolve again
    static void retryDeepLink(IplSdk sdk) {
        // Counting the try first makes the retry count at least 1, so the `resolveDeepLink` call
        // below takes the forced branch instead of waiting for the network again.
        sdk.store.incrementDeeplinkRetry();
        sdk.resolveDeepLink();
    }

    private IplSdk() {
        initialized = false;
    }

    /**
     * Creates the one instance on first use; a second `initWithSender` gets the same object back
     * and overwrites its fields.
     */
    private static IplSdk getInstance() {
        if (instance == null) {
            synchronized (IplSdk.class) {
                if (instance == null) {
                    instance = new IplSdk();
                }
            }
        }
        return instance;
    }

    public static void init(SdkConfig config) {
        // The global `DebugConfig` flags are set before the default sender is built, so code
        // reading them, including the test-mode check in `resolveDeepLink`, sees this config's
        // values.
        DebugConfig.debugEnabled = config.debugMode;
        DebugConfig.environment = config.env;
        DebugConfig.testMode = config.testMode;
        ReportSender sender = new DefaultReportSender(config.context, config);
        initWithSender(config, sender);
    }

    public static void initWithSender(SdkConfig config, ReportSender sender) {
        // `validate` throws `IllegalArgumentException` on the first bad field and otherwise
        // returns true, so this log-and-return path is reached only for a null config.
        if (config == null || !config.validate()) {
            if (DebugConfig.debugEnabled) {
                Log.d("IPLLib", "Illegal Argument");
            }
            return;
        }

        try {
            // Init stops with `IllegalStateException` unless the `ReportSdk` class exposes a
            // public field with this name; this happens before any SDK state is set.
            ReportSdk.class.getField("b");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Mobula report sdk does not support.");
        }

        IplSdk sdk = IplSdk.getInstance();
        sdk.initialized = true;
        sdk.config = config.copy();
        sdk.context = config.context;
        sdk.sender = sender;
        sdk.store = ReportStorage.getInstance(config.context);
        sdk.prefs = config.context.getSharedPreferences("stateStorage", Context.MODE_PRIVATE);
        sdk.mainHandler = new Handler(Looper.getMainLooper());
        sdk.workerThread = new HandlerThread("IPL_WORKER", Process.THREAD_PRIORITY_FOREGROUND);
        sdk.workerThread.start();
        sdk.workerHandler = new Handler(sdk.workerThread.getLooper());
        sdk.hook = new DefaultReportHook();
        // `start` runs last because it uses the store, prefs, both handlers and the sender that
        // the lines above have just assigned.
        sdk.start();
    }

    /**
     * The start-up reports: the one-time install info (marked as started on the first run), the
     * periodic report's alarm and the device context report.
     */
    private void start() {
        // The first run is recognized by the absence of the `firstCalledTime` preference; marking
        // install as started here lets `shouldReportInstall` send later even when the build check
        // fails.
        if (isFirstCall()) {
            recordFirstCall();
            markInstallStarted();
        }
        scheduleAlarm();
        scheduleContextReport();
        // Goes through both the deep link and referrer gates; `InstallInfoReporter` then hands the
        // result to `reportInstallInfo` on the worker thread.
        fetchInstallInfo(new InstallInfoReporter());
    }

    /**
     * Forwards straight to the sender without any gate; it throws `IllegalStateException` before
     * `init`.
     */
    public static void trackEvent(String event, String user_properties) {
        ensureInitialized();
        instance.sender.reportEvent(event, user_properties);
    }

    public static void trackJson(JSONObject properties) {
        ensureInitialized();
        instance.sender.reportJson(properties);
    }

    /**
     * Runs `reportContext` on the worker thread so collecting device data stays off the caller's
     * thread.
     */
    private static void scheduleContextReport() {
        ensureInitialized();
        instance.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.reportContext();
            }
        });
    }

    /**
     * Sends the device context report only while less than 24 hours have passed since
     * `firstActiveTime`, and not when the first two stored report times are both today.
     */
    private void reportContext() {
        //判断其是否今天上传过context信息
        if (isReportOverdue() || hasReportedToday()) {
            if (debugEnabled) {
                Log.i("IPLLib", "not report for too long:" + isReportOverdue() + " ,too much" + hasReportedToday());
            }
            return;
        }

        JSONObject info = buildContextInfo();
        JSONObject properties = new JSONObject();
        try {
            properties.put("context", info);
            trackJson(properties);
            // The time is stored only after the put succeeded, so a JSON failure does not count
            // toward the daily limit.
            store.addContentReportTime(System.currentTimeMillis());
        } catch (JSONException e) {
            if (DebugConfig.debugEnabled) {
                Log.e("IPLLib", "error while report context info", e);
            }
        }
    }

    /**
     * Null or fewer than two stored times means not yet reported today; only entries 0 and 1 are
     * checked.
     */
    private boolean hasReportedToday() {
        long[] reportTimes = store.getContentReportTimes();
        if (reportTimes != null && reportTimes.length >= 2) {
            return DateUtils.isToday(reportTimes[0]) && DateUtils.isToday(reportTimes[1]);
        }
        return false;
    }

    private boolean isReportOverdue() {
        long firstActiveTime = config.firstActiveTime;
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; with `firstActiveTime` exactly one day ago the
        // difference equals the limit and `>=` makes it overdue.
        return (now - firstActiveTime) >= 24 * 60 * 60 * 1000;
    }

    /**
     * A `JSONException` stops filling at the failing key, and the fields put before it are still
     * returned.
     */
    private JSONObject buildContextInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("trigger_by", "user_action");
            info.put("battery_level", DeviceInfo.getBatteryLevel(context));
            info.put("battery_temperature", DeviceInfo.getBatteryTemperature(context));
            info.put("fs_space", DeviceInfo.getTotalStorage(context));
            info.put("fs_space_free", DeviceInfo.getAvailableStorage(context));
            info.put("duration", DeviceInfo.getUptimeSeconds(context));
            info.put("idle", DeviceInfo.getCpuIdlePercent(context));
            info.put("memory", DeviceInfo.getTotalMemory(context));
            info.put("memory_free", DeviceInfo.getAvailableMemory(context));
            info.put("sim_stat", DeviceInfo.getSimState(context).name());
            info.put("net_type", DeviceInfo.getNetworkType(context).getLabel());
            info.put("plug_state", DeviceInfo.getChargingType(context).getLabel());
        } catch (JSONException e) {
            Log.e("IPLLib", "json exception", e);
        }
        return info;
    }

    /**
     * Saving the referrer makes `hasInstallReferrer` true, so a waiting `runAfterReferrer` delay
     * skips forcing an empty referrer.
     */
    public static void reportInstallReferrer(InstallReferrer referrer) {
        ensureInitialized();
        instance.sender.reportDeeplink("referrer_confirm");

        //上报Referrer
        instance.sender.reportInstallReferrer(referrer);
        instance.store.saveInstallReferrer(referrer);
    }

    /**
     * The callback always runs on the main thread, whether both gates are already open or it had
     * to wait.
     */
    public static void fetchInstallInfo(final ResultCallback<InstallInfo> callback) {
        ensureInitialized();
        instance.runWhenReady(new Runnable() {
            @Override
            public void run() {
                instance.runAfterReferrer(new Runnable() {
                    @Override
                    public void run() {
                        // Read only after both the deep link and referrer steps have settled, so
                        // the stored info reflects them.
                        InstallInfo installInfo = instance.store.getInstallInfo(instance.config);
                        callback.onResult(installInfo);
                    }
                });
            }
        });
    }

    public static void queryOrganicAsync(final ResultCallback<Boolean> callback) {
        ensureInitialized();
        //检查本地记录
        if (instance.store.hasInstallReferrer()) {
            String referrer = getReferrerInfo().getReferrer();
            if (!TextUtils.isEmpty(referrer) && !referrer.contains("utm_medium=organic")) {
                instance.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
                return;
            }
        }


        fetchInstallInfo(new ResultCallback<InstallInfo>() {
            @Override
            public void onResult(InstallInfo result) {
                boolean isOrganic = instance.isOrganicInfo(result);
                callback.onResult(isOrganic);
            }
        });
    }

    /**
     * Reads the stored info immediately without the gates that `fetchInstallInfo` waits on, and a
     * null result counts as organic.
     */
    public static boolean isOrganic() {
        ensureInitialized();
        InstallInfo info = instance.store.getInstallInfo(instance.config);
        return instance.isOrganicInfo(info);
    }

    /**
     * With a custom `ReportSender` the cast fails, and the exception is caught and only logged in
     * debug mode.
     */
    private static void flushDefaultSender() {
        try {
            ensureInitialized();
            ((DefaultReportSender) instance.sender).checkOrganic();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("IPLLib", "Not default sender", e);
            }
        }
    }

    public static InstallReferrer getReferrerInfo() {
        ensureInitialized();
        return instance.store.getInstallReferrer();
    }

    public static void registerListener(ReportSender.ActiveLevel level) {
        ensureInitialized();
        instance.sender.reportActive(level);
    }

    /**
     * The sign, alive and installer reports go out only when more than 2 hours (7,200,000 ms) have
     * passed since the stored time. For example, last at 08:00 and called at 09:30 means skipped.
     * The time is saved after sending.
     */
    public static void periodicReport() {
        long timeMillis = System.currentTimeMillis() - ReportStorage.getInstance(instance.context).getLastStReportTime();
        if (timeMillis > 1000 * 60 * 60 * 2) {
            instance.sender.reportSign(getSign());
            instance.sender.reportAlive();
            instance.sender.reportInstaller(instance.context);

            flushDefaultSender();

            ReportStorage.getInstance(instance.context).saveLastStReportTime();
        }
    }

    private static void ensureInitialized() {
        if (instance == null || !instance.initialized) {
            throw new IllegalStateException("init() Not called before call this method");
        }
    }

    /**
     * Registered at runtime for connectivity changes; the receiver unregisters itself on the first
     * broadcast that finds the network up.
     */
    private void registerConnectivityReceiver(ConnectivityReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Only the posting is synchronized; the check, advertising-id lookup and send run on the
     * worker thread, and marking installed afterwards stops later runs from sending again.
     */
    private synchronized void reportInstallInfo(final InstallInfo installInfo) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shouldReportInstall()) {
                    String gaid = DeviceIds.getAdvertisingId(context);
                    installInfo.setGaid(gaid);
                    sender.reportInstallInfo(installInfo);
                    markInstalled();
                }
            }
        });
    }

    /**
     * A correct build sends once until marked installed; otherwise it sends only if the first-run
     * flag was set and not yet installed, e.g. started=true, installed=false gives true.
     */
    private boolean shouldReportInstall() {
        boolean buildVerCorrect = BuildChecker.isBuildVersionCorrect(context);
        if (buildVerCorrect) {
            return !isInstalled();
        } else {
            return isInstallStarted() && !isInstalled();
        }
    }

    private void markInstallStarted() {
        prefs.edit().putBoolean("installInfoReportStarted", true).apply();
    }

    private boolean isInstallStarted() {
        return prefs.getBoolean("installInfoReportStarted", false);
    }

    private void markInstalled() {
        prefs.edit().putBoolean("installInfoReported", true).apply();
    }

    private boolean isInstalled() {
        return prefs.getBoolean("installInfoReported", false);
    }

    /**
     * Any deep link makes the install non-organic; otherwise an empty referrer or one containing
     * `utm_medium=organic` is organic, e.g. `utm_medium=cpc` gives false.
     */
    private boolean isOrganicInfo(InstallInfo installInfo) {
        if (null == installInfo) {
            //默认为自然量
            return true;
        }

        if (!TextUtils.isEmpty(installInfo.getDeepLink())) {
            return false;
        }

        return TextUtils.isEmpty(installInfo.getReferrer()) || installInfo.getReferrer().contains("utm_medium=organic");
    }

    private void scheduleAlarm() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.dalbera.iiii.lib.ACTION_ALARM_RECEIVER");
        // `FLAG_NO_CREATE` returns null when no matching broadcast `PendingIntent` exists yet, so
        // the first alarm is set only then, 67 seconds (67,000 ms) from now; `AlarmReceiver`
        // re-arms it afterwards.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 67 * 1000, pendingIntent2);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 67 * 1000, pendingIntent2);
                }
            } catch (SecurityException ex) {
                if (debugEnabled) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the task on the main thread once a referrer is stored, forcing an empty referrer when
     * 67 seconds have passed since `firstActiveTime`. For example, called at T+30 s it waits
     * 67,000 − 30,000 = 37,000 ms; called at T+90 s it forces one at once.
     */
    private void runAfterReferrer(final Runnable runnable) {
        if (store.hasInstallReferrer()) {
            mainHandler.post(runnable);
            return;
        }

        // The time since firstActiveTime.
        long delayInterval = System.currentTimeMillis() - config.firstActiveTime;
        if (delayInterval > 67 * 1000) {
            instance.sender.reportDeeplink("force_referrer_confirm");
            //如果没操作过, 就认为其为自然量
            String mediumInfo = null;
            store.saveInstallReferrer(store.createInstallReferrer(mediumInfo));
            mainHandler.post(runnable);
        } else {
            instance.sender.reportDeeplink("wait_referrer");
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The referrer broadcast may have arrived during the wait, so forcing happens
                    // only if none was stored meanwhile.
                    if (!store.hasInstallReferrer()) {
                        instance.sender.reportDeeplink("force_referrer_confirm");
                        String mediumInfo = null;
                        store.saveInstallReferrer(store.createInstallReferrer(mediumInfo));
                    }
                    runnable.run();
                }
            }, config.firstActiveTime + 67 * 1000L - System.currentTimeMillis());
        }
    }

    /**
     * Runs the task at once on the main thread when a deep link is stored; otherwise queues it
     * behind the deep link step.
     */
    private void runWhenReady(final Runnable runnable) {
        if (store.hasDeeplink()) {
            mainHandler.post(runnable);
        } else {
            enqueue(runnable);
        }
    }

    private void enqueue(Runnable runnable) {
        pendingTasks.add(runnable);
        flushPending();
    }

    /**
     * Synchronized so two callers cannot both see `flushing` false and start the deep link step
     * twice.
     */
    private synchronized void flushPending() {
        if (flushing) {
            return;
        }

        flushing = true;
        resolveDeepLink();
    }

    /**
     * Outside test mode, or after one counted retry, it stores an empty link, reports
     * `force_deep_link` and releases the queue; in test mode with no retry it waits for the
     * network and runs `DeepLinkRetry`.
     */
    private void resolveDeepLink() {
        if (store.hasDeeplink()) {
            instance.sender.reportDeeplink("had_deep_link");
            runPendingTasks();
        } else {
            if (store.getDeeplinkRetryCount() >= 1 || !DebugConfig.testMode) {
                store.saveDeeplink("");
                instance.sender.reportDeeplink("force_deep_link");
                runPendingTasks();
            } else if (DebugConfig.testMode) {
                runWhenOnline(new DeepLinkRetry());
            }
        }
    }

    /**
     * Posting rather than running keeps queued tasks on the main thread in queue order; clearing
     * afterwards stops any from being posted twice.
     */
    private void runPendingTasks() {
        for (Runnable pendingTask : pendingTasks) {
            mainHandler.post(pendingTask);
        }
        pendingTasks.clear();
    }

    private void runWhenOnline(Runnable runnable) {
        if (isNetworkConnected()) {
            mainHandler.post(runnable);
        } else {
            registerConnectivityReceiver(new ConnectivityReceiver(runnable));
        }
    }

    /**
     * A missing `ConnectivityManager` or no active network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null
                    && activeNetwork.isConnected()
                    && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    private void recordFirstCall() {
        prefs.edit().putLong("firstCalledTime", System.currentTimeMillis()).apply();
    }

    private boolean isFirstCall() {
        return !prefs.contains("firstCalledTime");
    }

    private static String getSign() {
        return instance.config.sign;
    }

    private static String getFacebookAppId() {
        ensureInitialized();
        try {
            ApplicationInfo ai = instance.context.getPackageManager().getApplicationInfo(instance.context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appId = bundle.getString("com.facebook.sdk.ApplicationId");
            if (appId != null && appId.length() > 0) {
                if (debugEnabled) {
                    Log.d("IPLLib", "facebook id: " + appId);
                }
                return appId;
            }
            throw new IllegalStateException("Facebook app id is not set");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("Facebook app id is not set");
        }
    }

    public static void stub() {}

    public interface ReportHook {}

    /**
     * On its own action it runs the periodic reports, whose 2-hour check applies, and re-arms
     * itself 12 hours (43,200,000 ms) ahead, so the reports repeat without the app running.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalbera.iiii.lib.ACTION_ALARM_RECEIVER".equals(intent.getAction())) {
                IplSdk.periodicReport();

                Intent intent2 = new Intent(context, AlarmReceiver.class);
                intent2.setAction("com.dalbera.iiii.lib.ACTION_ALARM_RECEIVER");
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 12 * 60 * 60 * 1000, pendingIntent2);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 12 * 60 * 60 * 1000, pendingIntent2);
                }
            }
        }
    }

    public interface ResultCallback<T> {

        void onResult(T t);
    }

    /**
     * Reports the `install_info_generated` status, then sends the info through the private path on
     * the worker thread.
     */
    static final class InstallInfoReporter implements IplSdk.ResultCallback<InstallInfo> {

        @Override
        public void onResult(InstallInfo installInfo) {
            IplSdk.instance.sender.reportDeeplink("install_info_generated");
            IplSdk.dispatchInstallInfo(IplSdk.instance, installInfo);
        }
    }

    /**
     * The test-mode deep link step, run once the network is up. No deferred deep link service is
     * linked, so the fetch finds no link: it counts one try and resolves the step again, which stores
     * an empty link and runs the queued tasks.
     */
    static final class DeepLinkRetry implements Runnable {

        @Override
        public void run() {
            IplSdk.retryDeepLink(IplSdk.instance);
        }

        static class OuterHolder {
            OuterHolder(DeepLinkRetry outer) {
                this.outer = outer;
            }

            final DeepLinkRetry outer;
        }
    }

    /**
     * Inner class so it can use the SDK's connectivity check and main handler; unregistering on
     * the first connected broadcast means the callback is posted only once.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        private final Runnable callback;

        ConnectivityReceiver(Runnable runnable) {
            super();
            this.callback = runnable;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetworkConnected()) {
                    context.unregisterReceiver(this);

                    mainHandler.post(callback);
                }
            }
        }
    }

    public final static class SdkConfig {

        public boolean testMode;
        public boolean debugMode;
        /**
         * The default of -1 fails `validate`, so callers must set a positive time before init.
         */
        public long firstActiveTime = -1;
        public Context context;
        public String sign;
        public String env;
        public String languageCode;
        public boolean deepLinkEnabled;

        /**
         * Keeps only the application context, so the config never holds an Activity.
         */
        public SdkConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Never returns false: the first failing check throws `IllegalArgumentException`;
         * `testMode`, `debugMode` and `deepLinkEnabled` are not checked.
         */
        public boolean validate() {
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            } else if (firstActiveTime <= 0) {
                throw new IllegalArgumentException("First active time <= 0");
            } else if (sign == null || sign.length() <= 0) {
                throw new IllegalArgumentException("Illegal sign");
            } else if (env == null || env.length() <= 0) {
                throw new IllegalArgumentException("Illegal env");
            } else if (languageCode == null || languageCode.length() <= 0) {
                throw new IllegalArgumentException("Illegal lc");
            }
            return true;
        }

        public SdkConfig copy() {
            SdkConfig copy = new SdkConfig(context);
            copy.testMode = testMode;
            copy.debugMode = debugMode;
            copy.firstActiveTime = firstActiveTime;
            copy.sign = sign;
            copy.env = env;
            copy.languageCode = languageCode;
            copy.deepLinkEnabled = deepLinkEnabled;
            return copy;
        }
    }

    /**
     * The store's install-referrer broadcast: hands its "referrer" extra to the SDK.
     */
    public static class InstallReferrerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls the static SDK method, which throws `IllegalStateException` if `init` has not
            // run in this process.
            reportInstallReferrer(ReportStorage.getInstance(context).createInstallReferrer(intent.getStringExtra("referrer")));
        }
    }
}
