/*
 * Stores attribution data in the private "IPLPrefStorage" preferences file through one
 * process-wide instance. The install referrer and the deeplink are each kept from the first save;
 * later saves are ignored. Once both exist, getInstallInfo copies them together with config and
 * device values into a separate snapshot marked by "installInfoExist", and from then on it builds
 * results from that snapshot. The class also keeps the two latest content-report times and the
 * last st report time. Writes use apply, so later reads on the same preferences object see them at
 * once while disk writes happen in the background.
 */
package com.alvarex.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvarex.sdk.core.IplSdk;
import com.dalbera.iiii.device.DebugConfig;
import com.alvarex.sdk.util.DeviceInfo2;

import java.util.HashSet;
import java.util.Set;

public class ReportStorage {
    private SharedPreferences preferences;
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ReportStorage instance;

    private ReportStorage(Context c){
        context = c;
        preferences = context.getSharedPreferences("IPLPrefStorage", Context.MODE_PRIVATE);
    }

    /**
     * Only the Context from the first call is stored; later arguments are ignored.
     */
    public static ReportStorage getInstance(Context c){
        if(instance == null){
            synchronized (ReportStorage.class){
                if(instance == null){
                    instance = new ReportStorage(c);
                }
            }
        }
        return instance;
    }

    public InstallReferrer getInstallReferrer(){
        // Returns null until saveInstallReferrer has run; missing numbers read as 0.
        if(hasInstallReferrer()){
            long receivedTime = preferences.getLong("RECEIVED_TIME", 0L);
            long installToNow = preferences.getLong("INSTALL_TO_NOW", 0L);
            String ref = preferences.getString("REFERRER_CONTENT", null);
            return new InstallReferrer(receivedTime, installToNow, ref);
        }else {
            return null;
        }
    }

    public synchronized boolean hasInstallReferrer(){
        return preferences.getBoolean("INSTALL_REFERRER_EXISTS", false);
    }

    public synchronized void saveInstallReferrer(InstallReferrer referrer){
        // The first saved referrer wins; later calls only log.
        if(hasInstallReferrer()){
            if(DebugConfig.logEnabled) Log.i("IPLPrefStorage", "data exists!");
            return;
        }
        if(DebugConfig.logEnabled) Log.i("IPLPrefStorage", "data confirmed!value is " + (referrer.getReferrer() == null?"null":referrer.getReferrer()));
        SharedPreferences.Editor editor = preferences.edit();
        // Existence is tracked by this flag and not by the content, so a null referrer still
        // counts as saved. Passing null to putString removes "REFERRER_CONTENT", and the referrer
        // then reads back as null.
        editor.putBoolean("INSTALL_REFERRER_EXISTS", true);
        editor.putLong("RECEIVED_TIME", referrer.getReceivedTime());
        editor.putLong("INSTALL_TO_NOW", referrer.getInstallToNow());
        editor.putString("REFERRER_CONTENT", referrer.getReferrer());
        editor.apply();
    }

    public InstallReferrer createInstallReferrer(String referrer){
        long currentTimeMillis = System.currentTimeMillis();
        PackageManager pm = context.getPackageManager();
        long installTime = -1;
        try {
            // If the package lookup fails, installTime stays -1 and installToNow becomes now + 1.
            installTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        }catch (PackageManager.NameNotFoundException e){
            // install time stays -1
        }
        // installToNow is now minus the first install time; for example, an install at 1,000 and a
        // call at 5,000 give 4,000.
        return new InstallReferrer(currentTimeMillis, currentTimeMillis - installTime, referrer);
    }

    public String getDeeplink(){
        return preferences.getString("deeplinkContent", null);
    }

    public synchronized void saveDeeplink(String deeplink){
        // Saves only once, but a null deeplink stores nothing under "deeplinkContent", so
        // hasDeeplink stays false and a later call can still save.
        if(hasDeeplink()) return;
        if(DebugConfig.logEnabled) Log.i("IPLPrefStorage", "deeplink confirmed!value is " + (deeplink == null?"null":deeplink));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("deeplinkContent", deeplink);
        editor.putLong("deeplinkConfirmedTime", System.currentTimeMillis());
        editor.apply();
    }

    public synchronized void incrementDeeplinkRetry(){
        // The read and the write happen under the instance lock, so concurrent calls each add
        // exactly one.
        int deeplinkRetryCount = preferences.getInt("deeplinkRetryCount", 0);
        preferences.edit().putInt("deeplinkRetryCount", deeplinkRetryCount+1).apply();
    }

    public int getDeeplinkRetryCount(){
        if(DebugConfig.logEnabled) Log.i("IPLPrefStorage", preferences.getInt("deeplinkRetryCount", 0) + " retried");
        return preferences.getInt("deeplinkRetryCount", 0);
    }

    public boolean hasDeeplink(){
        return getDeeplink() != null;
    }

    public InstallInfo getInstallInfo(IplSdk.SdkConfig config){
        // Three cases: an existing snapshot is read back; if both the deeplink and the referrer
        // exist, the snapshot is written and read once through recursion, which ends because apply
        // updates memory at once; otherwise the result is null.
        if(hasInstallInfo()){
            InstallInfo info = new InstallInfo();
            info.setInstallTime(preferences.getLong("installTimeMillis", 0L));
            info.setFirstActiveTime(preferences.getLong("firstActiveTimeMillis", 0L));
            info.setSign(preferences.getString("sign", null));
            info.setLc(preferences.getString("lc", null));
            info.setReferrer(preferences.getString("REFERRER_CONTENT", null));
            // Missing values fall back to defaults: 0 for times, "" for the deeplink and 3 for the
            // retry count.
            info.setDeepLink(preferences.getString("deeplinkContent", ""));
            info.setDeepLinkRetry(preferences.getInt("deeplinkRetryCount", 3));
            info.setDeepLinkTime(preferences.getLong("deepLinkFetchedTime", 0L));
            info.setAndroidId(preferences.getString("androidId", null));
            return info;
        }else if(hasDeeplink() && hasInstallReferrer()){
            saveInstallInfo(config);
            return getInstallInfo(config);
        }else {
            return null;
        }
    }

    private synchronized void saveInstallInfo(IplSdk.SdkConfig config) {
        // The check is repeated under the lock, so concurrent first calls write the snapshot once.
        if(hasInstallInfo()) return;
        SharedPreferences.Editor editor = preferences.edit();
        // The install time and Android ID come from DeviceInfo2 and the first-active time, sign
        // and language code from config. The referrer, deeplink, retry count and deeplink time are
        // copied from their current stored values.
        editor.putLong("installTimeMillis", DeviceInfo2.getInstallTime(context));
        editor.putLong("firstActiveTimeMillis", config.firstActiveTime);
        editor.putString("sign", config.sign);
        editor.putString("lc", config.languageCode);
        editor.putString("referrer", preferences.getString("REFERRER_CONTENT", null));
        editor.putString("deepLink", getDeeplink());
        editor.putInt("deeplinkRetryCount", getDeeplinkRetryCount());
        editor.putLong("deepLinkFetchedTime", preferences.getLong("deeplinkConfirmedTime", 0));
        editor.putString("androidId", DeviceInfo2.getAndroidId(context));
        editor.putBoolean("installInfoExist", true);
        editor.apply();
    }

    private boolean hasInstallInfo() {
        return preferences.getBoolean("installInfoExist", false);
    }

//    记录contentReport上报时间，仅保存最近的2条记录
    public long[] getContentReportTimes(){
        Set<String> stringSet = preferences.getStringSet("contentReportTime", null);
        // With no stored set, the result is an empty array. The array follows set iteration order,
        // not time order, and a non-numeric entry would throw.
        if(stringSet == null) return new long[]{};
        long[] times = new long[stringSet.size()];
        int i = 0;
        for(String millis : stringSet){
            times[i++] = Long.valueOf(millis);
        }
        return times;
    }

    public synchronized void addContentReportTime(long millis){
        long[] hisorys = getContentReportTimes();
        Set<String> set = new HashSet<>();
        // History {100,200} plus 300 drops the minimum 100 and gives {200,300}. History {100} plus
        // 50 gives {100,50}. History {100,200} plus 200 gives {200}, because the set removes the
        // duplicate.
        if(hisorys.length == 0){
            set.add(String.valueOf(millis));
        }else {
            long min = Long.MAX_VALUE;
            for(long m: hisorys){
                set.add(Long.toString(m));
                if (min > m){
                    min = m;
                }
            }
            // The oldest entry is removed only when two or more exist, so at most two times
            // remain.
            if(hisorys.length > 1){
                set.remove(Long.toString(min));
            }
            set.add(Long.toString(millis));
        }

        SharedPreferences.Editor editor = preferences.edit();
        // A newly built set is stored, so the set returned by getStringSet is never modified.
        editor.putStringSet("contentReportTime", set);
        editor.apply();
    }

    public void saveLastStReportTime(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_st_rep_time", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastStReportTime(){
        // Returns 0 if saveLastStReportTime has never run.
        return preferences.getLong("last_st_rep_time", 0L);
    }
}
