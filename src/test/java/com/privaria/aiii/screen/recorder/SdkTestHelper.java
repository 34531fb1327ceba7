package com.privaria.aiii.screen.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.alvarex.sdk.core.IplSdk;
import com.alvarex.sdk.store.ReportStorage;
import com.baby.mobula.reportsdk.ReportSdk;
import com.bridalor.aiii.RxConfigApp;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Restarts the app's SDKs in a test (their singletons outlive one test's app) and reads what
 * reached the ReportSdk stand-in.
 */
public final class SdkTestHelper {

    /** The AES session key the SDK draws in tests (its KeyGenerator is put first), so "c" reads back. */
    public static final byte[] SESSION_KEY = new byte[16];

    /**
     * Put first as the AES KeyGenerator, so every AES key generated in the process is SESSION_KEY
     * and events() can decrypt. Size and randomness are ignored.
     */
    public static class SessionKeyGenerator extends KeyGeneratorSpi {
        protected void engineInit(SecureRandom random) { }
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { }
        protected void engineInit(int keySize, SecureRandom random) { }
        protected SecretKey engineGenerateKey() {
            return new SecretKeySpec(SESSION_KEY, "AES");
        }
    }

    /** Clears the SDK singletons and runs the app's start again. */
    public static ScreenRecorderApplication restartApp() throws Exception {
        // Security.insertProviderAt does nothing for a name that is already installed, so the
        // provider is removed first to keep restartApp repeatable.
        Security.removeProvider("SessionKey");
        Security.insertProviderAt(new Provider("SessionKey", "1", "") {{
            put("KeyGenerator.AES", SessionKeyGenerator.class.getName());
        }}, 1);
        // The IPL worker is stopped before the singletons are dropped, so its pending reports do
        // not reach the new stores.
        stopIpl();
        setStatic(ReportStorage.class, "instance", null);
        setStatic(RxConfigApp.class, "instance", null);
        // Empties the sent records, so events() covers only this start.
        sdk().b.clear();
        ScreenRecorderApplication app = (ScreenRecorderApplication) RuntimeEnvironment.getApplication();
        // No ad-id service here, before the SDK's worker starts: the advertising id lookup answers "" at once.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        app.onCreate();
        return app;
    }

    /** Lets the IPL worker finish its reports, then drops the SDK (the app's next start makes it again). */
    public static void stopIpl() throws Exception {
        Field instance = IplSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object sdk = instance.get(null);
        if (sdk != null) {
            Field worker = IplSdk.class.getDeclaredField("workerThread");
            worker.setAccessible(true);
            HandlerThread thread = (HandlerThread) worker.get(sdk);
            // quitSafely still runs the messages already due. join waits at most 10 s, then goes
            // on anyway.
            thread.quitSafely();
            thread.join(10000);
        }
        // Also runs when no SDK existed, which leaves the field null either way.
        instance.set(null, null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ReportSdk sdk() {
        return ReportSdk.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The events sent so far, decrypted: "c" is AES under the session key. */
    public static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Iterates under the list's own lock, so any writer that locks the same list waits.
        synchronized (sdk().b) {
            for (String[] record : sdk().b) {
                // record[1] is the JSON payload. Its "c" field is Base64 (DEFAULT flags) of
                // AES/ECB ciphertext.
                JSONObject payload = new JSONObject(record[1]);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SESSION_KEY, "AES"));
                byte[] plain = cipher.doFinal(Base64.decode(payload.getString("c"), 0));
                events.add(new JSONObject(new String(plain, "UTF-8")));
            }
        }
        return events;
    }

    /** The values sent under this event name, in order. */
    public static List<Object> sent(String name) throws Exception {
        List<Object> values = new ArrayList<>();
        for (JSONObject event : events()) {
            if (event.has(name)) {
                values.add(event.get(name));
            }
        }
        return values;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds with 25 ms sleeps give about 5 s before returning false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
