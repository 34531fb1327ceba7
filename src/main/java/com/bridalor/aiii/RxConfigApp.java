/*
 * Process-wide entry point for the remote config. initialize builds the single instance once from
 * Options, wiring a shared cache into the network client and a parser for results. fetch builds an
 * RxAppRequest from package info and the default locale, then hands it to the client. With no
 * caller listener, successful results are flattened into per-node SharedPreferences, which
 * getNode0, getNode1 and getNode read back. Every static entry point except getNode does nothing,
 * or reports that a fetch is needed, until initialize has run.
 */
package com.bridalor.aiii;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Main class for app configurations (/configs)
 */
public final class RxConfigApp {

    /**
     * App code, also used as the decryption secret
     */
    private String appCode = "";

    /**
     * Application context
     */
    private WeakReference<Context> contextRef;

    /**
     * Main Singleton access
     */
    private static volatile RxConfigApp instance = null;

    private final String logTag = "RxConfigApp";

    /**
     * Cache
     */
    private RxConfigCache cache;

    /**
     * Network client
     */
    private RxConfigClient client;

    /**
     * Crashlytics
     */
    private RxConfigCrashlytics crashlytics;

    /**
     * App Mode
     */
    boolean debuggable = false;

    /**
     * JSON parser
     */
    private RxConfigParser parser;

    /**
     * A cache passed in Options wins over the default one. If both the cache and the context are
     * null, the cache stays null and the client then always goes to the network.
     */
    private RxConfigApp(Options options) {
        this.contextRef = new WeakReference<>(options.context);
        this.debuggable = options.debuggable;
        this.appCode = options.appCode;
        this.crashlytics = options.crashlytics;
        this.cache = options.cache;

        Context context = contextRef.get();

        if (this.cache == null && context != null) {
            this.cache = new RxConfigCache(context);
        }

        // The client shares this cache, so the expiry it stores is the one that isCacheExpired and
        // mustFetch later read.
        this.client = new RxConfigNetworkClient(this.cache);

        this.parser = new RxConfigParser(context);
    }

    private void fetchWithListener(RxConfigListener listener) {
        // build app request
        RxAppRequest request = new RxAppRequest();
        request.setAppCode(getAppCode());
        request.setAppId(getAppId());
        request.setVersionCode(getVersionCode());
        request.setVersionName(getVersionName());
        // Taken at call time, so a locale change between fetches is sent on the next request.
        request.setLanguage(Locale.getDefault().getLanguage());
        request.setTimestamp(new Date().getTime());

        // Only this built-in listener hands results to the parser. A caller-supplied listener
        // receives the raw JSON, and nothing here persists it into the node files.
        if (listener == null) {
            listener = new RxConfigListener() {
                @Override
                public void onFetchFailure(Throwable e, int errorCode) {
                    e.printStackTrace();

                    // For example, errorCode -1 and message "App Id is empty" give "Fetch failed:
                    // -1 | msg: App Id is empty".
                    String err = "Fetch failed: " + errorCode + " | msg: " + e.getMessage();

                    if (crashlytics != null) {
                        crashlytics.log(Log.ERROR, logTag, err);
                        crashlytics.logNonFatal(e);
                    } else {
                        Log.e(logTag, err);
                    }
                }

                // Also called when the client serves the still-valid cached JSON, so the node
                // files are rewritten from that copy.
                @Override
                public void onFetchSuccess(JSONObject data) {
                    // persist to SharedPreferences
                    parser.parse(data);

                    if (crashlytics != null) {
                        crashlytics.log(Log.INFO, logTag, "Config fetched successfully!");
                    } else {
                        Log.i(logTag, "Config fetched successfully!");
                    }
                }

                @Override
                public void onFetching() {
                    Log.i(logTag, "Fetching config...");
                }
            };
        }

        client.fetch(request, listener);
    }

    /**
     * Get App ID
     * @return
     */
    private String getAppId() {
        Context context = contextRef.get();

        return context != null ? context.getPackageName() : "";
    }

    /**
     * Get App Version Code
     *
     * @return
     */
    private int getVersionCode() {
        // Falls back to 0 when the context is gone or the package is not found. It is boxed into a
        // non-null Integer, so buildRequest's null check still passes.
        int versionCode = 0;

        try {
            Context context = contextRef.get();

            versionCode = context != null ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * Get app version name
     *
     * @return
     */
    private String getVersionName() {
        // An empty result here makes buildRequest fail with "App Version Name is empty" instead of
        // contacting the server.
        String versionName = "";

        try {
            Context context = contextRef.get();

            versionName = context != null ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Dispose instance & cancel any active tasks
     */
    public static void dispose() {
        // Cancels by the request tag that the network client sets, so only in-flight config
        // requests are dropped.
        if (get() != null) {
            try {
                get().client.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetch new configs from the server
     */
    public static void fetch() {
        if (get() != null) {
            get().fetchWithListener(null);
        }
    }

    /**
     * Fetch new configs from the server
     *
     * @param listener
     */
    public static void fetch(RxConfigListener listener) {
        if (get() != null) {
            get().fetchWithListener(listener);
        }
    }

    /**
     * Get initialized instance
     * Only works when called after RxConfigApp.initialize()
     *
     * @return
     */
    public static RxConfigApp get() {
        return instance;
    }

    /**
     * Get a config node/group
     *
     * @param context
     * @param name : node/group name
     * @return
     */
    public static RxConfigNode getNode(Context context, String name) {
        return new RxConfigNode(context, name);
    }

    /**
     * Initialize instance, always must be executed before get()!
     *
     * @param options
     */
    public static void initialize(Options options) {
        // Double-checked lock on the volatile field. After the first call, later calls and their
        // Options are ignored.
        if (instance == null) {
            synchronized (RxConfigApp.class) {
                if (instance == null) {
                    instance = new RxConfigApp(options);
                }
            }
        }
    }

    /**
     * Check whether forcing fetching data from the server is needed or not
     */
    public static boolean mustFetch() {
        // Short-circuits in order. With no instance, an empty cache, a passed expiry, or an empty
        // node0 or node1 file, a fetch is reported as needed.
        return get() == null ||
                get().cache.isCacheEmpty() ||
                get().isCacheExpired() ||
                get().getNode0().isEmpty() ||
                get().getNode1().isEmpty();
    }

    /**
     * Package-private access to the crashlytics logger
     * @return
     */
    RxConfigCrashlytics getCrashlytics() {
        return crashlytics;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * Created lazily under the instance lock. It relies on the volatile field below so other
     * threads see a fully built node.
     */
    public RxConfigNode getNode0() {
        if (node0 == null) {
            synchronized (this) {
                if (node0 == null) {
                    node0 = new RxConfigNode(contextRef.get(), "node0");
                }
            }
        }

        return node0;
    }

    public RxConfigNode getNode1() {
        if (node1 == null) {
            synchronized (this) {
                if (node1 == null) {
                    node1 = new RxConfigNode(contextRef.get(), "node1");
                }
            }
        }

        return node1;
    }

    private volatile RxConfigNode node0, node1;


    /**
     * True once the current time reaches the stored expiry, or when no expiry has been stored yet.
     */
    public boolean isCacheExpired() {
        return cache.isExpried();
    }

    /**
     * Builder for initialize. Only the context is required, and appCode doubles as the decryption
     * secret for responses.
     */
    public static class Options {
        private String appCode;
        private Context context;
        private RxConfigCache cache;
        private RxConfigCrashlytics crashlytics;
        private boolean debuggable = false;

        public Options(Context context) {
            this.context = context;
        }

        public Options appCode(String appCode) {
            this.appCode = appCode;

            return this;
        }

        public Options cache(RxConfigCache cache) {
            this.cache = cache;

            return this;
        }

        public Options crashlytics(RxConfigCrashlytics crashlytics) {
            this.crashlytics = crashlytics;

            return this;
        }

        public Options debuggable(boolean debuggable) {
            this.debuggable = debuggable;

            return this;
        }
    }
}
