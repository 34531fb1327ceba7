/*
 * Robolectric tests of IplSdk inside the app: each test starts from restartApp, then checks what
 * the SDK reported through SdkTestHelper's sent and events, advancing the main looper's clock so
 * timed steps fire. They cover the start's reports, payload encryption, config validation, the
 * install-info and referrer flow, organic detection, the alarm-driven periodic report, the
 * first-day context report and the deep-link step in test mode. restartIpl stops the SDK and runs
 * the app's onCreate again, so later starts see the state earlier ones left.
 */
package com.alvarex.sdk.core;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.SESSION_KEY;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.events;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.restartApp;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.sdk;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.alvarex.sdk.sender.DefaultReportSender;
import com.alvarex.sdk.store.InstallInfo;
import com.alvarex.sdk.store.InstallReferrer;
import com.alvarex.sdk.store.ReportStorage;
import com.bridalor.aiii.RxConfigApp;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.SdkTestHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IplSdkTest {

    private ScreenRecorderApplication app;

    @Before
    public void setUp() throws Exception {
        app = restartApp();
    }

    @Test
    public void appStartInitsSdksAndEventsReachReportSdk() throws Exception {
        // The app's start has already initialized RxConfigApp.
        assertNotNull(RxConfigApp.get());
        // The start registers the app as active, which runs the first periodic report.
        assertEquals(Arrays.asList("LEVEL_1"), sent("ipl_active"));
        assertEquals(Arrays.asList(app.getPackageName()), sent("ipl_sign"));
        assertEquals(Arrays.asList("alive"), sent("ipl_alive"));

        JSONObject json = new JSONObject().put("ipl_string", new JSONObject().put("mod", "videofeed"));
        IplSdk.trackJson(json);
        String[] record = sdk().b.get(sdk().b.size() - 1);
        assertEquals("ipl_ua", record[0]);
        assertEquals("0", record[2]);
        // The tracked JSON keeps its ipl_string payload and gains the version v and a positive
        // event time et.
        List<JSONObject> events = events();
        JSONObject last = events.get(events.size() - 1);
        assertEquals("videofeed", last.getJSONObject("ipl_string").getString("mod"));
        assertEquals("2.3.4.1", last.getString("v"));
        assertTrue(last.getLong("et") > 0);
    }

    @Test
    public void aKeyOrPayloadThatFailsToEncryptIsNotSentInClear() throws Exception {
        IplSdk.trackEvent("a", "b");
        // The second string of the last record is parsed as JSON; its b field, Base64-decoded,
        // must differ from the session key, so the key is not sent as-is.
        JSONObject payload = new JSONObject(sdk().b.get(sdk().b.size() - 1)[1]);
        assertFalse(Arrays.equals(SESSION_KEY, Base64.decode(payload.optString("b"), 0)));
        // For a key that fails to encrypt, encryptAes must yield null, not the plain text.
        assertNull(DefaultReportSender.encryptAes("{\"aid\":\"a1\"}", "AAAA"));
    }

    @Test
    public void configIsValidatedAndCallsBeforeInitFail() throws Exception {
        IplSdk.SdkConfig config = new IplSdk.SdkConfig(app);
        // Every field but sign is set, so validate must fail on the sign check with that exact
        // message.
        config.firstActiveTime = 1;
        config.env = "prod";
        config.languageCode = "en";
        try {
            config.validate();
            fail("a config without sign passed");
        } catch (IllegalArgumentException e) {
            assertEquals("Illegal sign", e.getMessage());
        }
        // Once stopped, the SDK counts as not initialized and trackEvent throws
        // IllegalStateException.
        SdkTestHelper.stopIpl();
        try {
            IplSdk.trackEvent("a", "b");
            fail("tracked before init");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void installInfoIsReportedOnceAfterTheReferrerWait() throws Exception {
        AtomicReference<InstallInfo> info = new AtomicReference<>();
        IplSdk.fetchInstallInfo(info::set);
        // idleFor advances the main looper's clock; 30 s is still inside the referrer wait, so the
        // callback has not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull("the referrer wait lasts 67 s from the first start", info.get());

        // 30 + 40 = 70 s passes the 67 s wait, so the callback now holds the install info.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(app.getPackageName(), info.get().getSign());
        // With no store referrer in this run, the deep link is empty and the referrer null.
        assertEquals("", info.get().getDeepLink());
        assertNull(info.get().getReferrer());
        // The report may come after the callback, so the test polls with idleUntil instead of
        // asserting at once.
        assertTrue(idleUntil(() -> sent("ipl_install_info").size() == 1));
        JSONObject reported = new JSONObject((String) sent("ipl_install_info").get(0));
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(), reported.getString("lc"));
        assertEquals("", reported.getString("gaid"));

        // A later start reports it no more.
        restartIpl();
        // Another 70 s passes the wait again, yet the count stays at one because the earlier
        // report is remembered across the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        SdkTestHelper.stopIpl();
        assertEquals(1, sent("ipl_install_info").size());
    }

    @Test
    public void paidReferrerFromTheStoresBroadcastIsNotOrganic() throws Exception {
        // The referrer broadcast is addressed to the app's own package; its cpc medium marks a
        // paid install.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        // idle runs the receiver's queued work before the reported referrer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("utm_source=ads&utm_medium=cpc"), sent("ipl_install_referrer"));
        assertEquals("utm_source=ads&utm_medium=cpc", IplSdk.getReferrerInfo().getReferrer());

        AtomicReference<Boolean> organic = new AtomicReference<>();
        // The answer reaches the callback only once the main looper runs its queued work, hence
        // the idle before reading it.
        IplSdk.queryOrganicAsync(organic::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(organic.get());
        assertFalse(IplSdk.isOrganic());
    }

    @Test
    public void organicReferrerOrNoneIsOrganic() throws Exception {
        // Before any referrer is known, isOrganic already returns true.
        assertTrue("no install info yet counts as organic", IplSdk.isOrganic());
        // The referrer is handed in directly instead of by broadcast; its organic medium keeps the
        // install organic.
        IplSdk.reportInstallReferrer(new InstallReferrer(1, 2, "utm_source=play&utm_medium=organic"));
        AtomicReference<Boolean> organic = new AtomicReference<>();
        IplSdk.queryOrganicAsync(organic::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(organic.get());
        assertTrue(IplSdk.isOrganic());
    }

    @Test
    public void alarmRunsThePeriodicReportAtMostEveryTwoHours() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The app's start has already scheduled an alarm whose pending intent targets
        // AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertNotNull("the start arms the first alarm", first);
        Intent intent = shadowOf(first.operation).getSavedIntent();
        assertEquals(IplSdk.AlarmReceiver.class.getName(), intent.getComponent().getClassName());

        // Receiving right after the start sends no new report, as the last one is under 2 h old;
        // the next alarm is then set more than 11 h ahead.
        new IplSdk.AlarmReceiver().onReceive(app, intent);
        assertEquals("reported at the start, less than 2 h ago", 1, sent("ipl_alive").size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + 11 * 60 * 60 * 1000L);

        // Moving last_st_rep_time to 3 h ago passes the 2 h limit, so the next receive sends a
        // second ipl_alive.
        app.getSharedPreferences("IPLPrefStorage", Context.MODE_PRIVATE).edit()
                .putLong("last_st_rep_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000L).commit();
        new IplSdk.AlarmReceiver().onReceive(app, intent);
        assertEquals(2, sent("ipl_alive").size());
        // The installer sent with the second report is an empty string in this test app.
        assertEquals("", sent("ipl_installer").get(1));
    }

    @Test
    public void contextIsReportedOnlyInTheFirstDay() throws Exception {
        // The first start sends one context report triggered by user_action, with battery, network
        // and plug fields.
        assertTrue(idleUntil(() -> sent("context").size() == 1));
        JSONObject context = (JSONObject) sent("context").get(0);
        assertEquals("user_action", context.getString("trigger_by"));
        assertTrue(context.has("battery_level") && context.has("net_type") && context.has("plug_state"));

        // Moving first_active_time back 25 h puts the app past its first day, so the restart sends
        // no second context report.
        app.getSharedPreferences("app_state", Context.MODE_PRIVATE).edit()
                .putLong("first_active_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        restartIpl();
        SdkTestHelper.stopIpl();
        assertEquals(1, sent("context").size());
    }

    @Test
    public void testModeResolvesTheDeepLinkOnceOnline() throws Exception {
        // Stopping the SDK and clearing its preferences makes the init below a first run, here
        // with no active network.
        SdkTestHelper.stopIpl();
        app.getSharedPreferences("IPLPrefStorage", Context.MODE_PRIVATE).edit().clear().commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        IplSdk.SdkConfig config = new IplSdk.SdkConfig(app);
        // With testMode set, init goes on to the deep-link step, which waits while offline.
        config.testMode = true;
        config.firstActiveTime = System.currentTimeMillis();
        config.sign = "s";
        config.env = "prod";
        config.languageCode = "en";
        IplSdk.init(config);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("offline: the deep link step waits", ReportStorage.getInstance(app).getDeeplink());

        // A connected Wi-Fi network plus the connectivity broadcast let the step run; after 70 s
        // it has stored an empty deep link with a retry count of 1 and sends the install info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("", ReportStorage.getInstance(app).getDeeplink());
        assertEquals(1, ReportStorage.getInstance(app).getDeeplinkRetryCount());
        assertTrue(idleUntil(() -> sent("ipl_install_info").size() == 1));
    }

    /** The app's start again, keeping what the SDK stored. */
    private void restartIpl() throws Exception {
        // Stopping first lets onCreate run the SDK's start anew.
        SdkTestHelper.stopIpl();
        app.onCreate();
    }
}
