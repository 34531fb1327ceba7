/*
 * Robolectric checks of DeviceInfo and DeviceIds: battery level, temperature and charger type from
 * a sticky battery broadcast, network type from the shadow ConnectivityManager, SIM state from the
 * shadow TelephonyManager, and the rule that the advertising id is read off the main thread.
 */
package com.dalbera.iiii.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Executors;

/** The device values IplSdk's context and install reports read. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryValuesComeFromTheStickyBroadcast() {
        // Before any battery broadcast is sticky, the level is -1.
        assertEquals(-1, DeviceInfo.getBatteryLevel(app));
        // Level 87 on a scale of 90 gives 87 × 100 / 90 = 96.67, read as 96, so the level is a
        // truncated percentage; 315 tenths of a degree reads as 31.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87).putExtra(BatteryManager.EXTRA_SCALE, 90)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(96, DeviceInfo.getBatteryLevel(app));
        assertEquals(31, DeviceInfo.getBatteryTemperature(app));
        assertEquals("USB", DeviceInfo.getChargingType(app).getLabel());
    }

    @Test
    public void networkTypeAndSimState() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                android.net.NetworkInfo.State.CONNECTED));
        // An LTE mobile network is labelled 4g, Wi-Fi wifi, and no active network none.
        assertEquals("4g", DeviceInfo.getNetworkType(app).getLabel());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals("wifi", DeviceInfo.getNetworkType(app).getLabel());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", DeviceInfo.getNetworkType(app).getLabel());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(DeviceInfo.SimState.SIM_STATE_ABSENT, DeviceInfo.getSimState(app));
    }

    @Test
    public void advertisingIdIsReadOffTheMainThreadOnly() throws Exception {
        // Reading the advertising id on the main thread throws IllegalStateException.
        try {
            DeviceIds.getAdvertisingId(app);
            fail("read on the main thread");
        } catch (IllegalStateException expected) {
        }
        // With the ad id service made unbindable, a read on a worker thread returns an empty
        // string instead of failing.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        assertEquals("", Executors.newSingleThreadExecutor().submit(() -> DeviceIds.getAdvertisingId(app)).get());
    }
}
