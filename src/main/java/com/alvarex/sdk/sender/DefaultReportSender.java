/*
 * Turns SDK lifecycle events and install details into encrypted reports, all handed to one
 * ReportSdk under the report type "ipl_ua". Each report method builds a small JSON object and
 * passes it to sendEvent or sendJson, which run it through encryptPayload before calling
 * sdk.report. Most report methods use a single key mapped to one string; install info is a nested
 * object. The constructor stores the application context and the ReportSdk in static fields, so it
 * must run before any report method, and a later construction replaces both for every caller. The
 * organic-status callback reports through the same static path.
 */
package com.alvarex.sdk.sender;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.baby.mobula.reportsdk.ReportConfig;
import com.baby.mobula.reportsdk.ReportSdk;
import com.common.core.stat.FallbackKey;
import com.common.core.stat.StringCrypto;
import com.common.util.notify.manager.InstallerResolver;
import com.alvarex.sdk.core.IplSdk;
import com.alvarex.sdk.store.InstallInfo;
import com.alvarex.sdk.store.InstallReferrer;
import com.dalbera.iiii.device.DebugConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultReportSender implements ReportSender{

    private static Context appContext;
    /**
     * Text produced by StringCrypto from the key literal; it is sent unchanged as field "a" of
     * every payload, while encryptRsa uses the literal itself.
     */
    private static final String publicKey = StringCrypto.encode("MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI".getBytes());
    private static ReportSdk sdk;
    /**
     * One callback shared by every checkOrganic call; true becomes "isorg" and false "notorg"
     * under "ipl_org", and a null result would throw when unboxed.
     */
    private static final IplSdk.ResultCallback<Boolean> organicCallback = new IplSdk.ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean isOrganic) {
            sendEvent("ipl_org", isOrganic?"isorg":"notorg");
        }
    };

    public DefaultReportSender(Context mContext, IplSdk.SdkConfig config){
        // Stores the application context instead of the one passed in, so the static field does
        // not hold on to an activity or service.
        appContext = mContext.getApplicationContext();
        sdk = ReportSdk.getInstance(appContext);
        ReportSdk.setDebug(DebugConfig.REPORT_DEBUG);
        // The language code is set globally on ReportConfig, not per report.
        ReportConfig.setLanguageCode(config.languageCode);
    }

    @Override
    public void reportEvent(String eventType, String content) {
        sendEvent(eventType, content);
    }

    @Override
    public void reportJson(JSONObject js) {
        sendJson(js);
    }

    /**
     * Not part of ReportSender; reportActive calls it, and the caller can also call it directly.
     */
    public void reportStart(){
        if(DebugConfig.logEnabled) Log.i("IPLLibDefaultSender", "report start");
        sendEvent("ipl_start", "start");
    }

    @Override
    public void reportAlive(){
        if(DebugConfig.logEnabled) Log.i("IPLLibDefaultSender", "report alive");
        sendEvent("ipl_alive", "alive");
    }

    @Override
    public void reportActive(ActiveLevel level){
        if(DebugConfig.logEnabled) Log.i("IPLLibDefaultSender", "report active"+level.name());
        sendEvent("ipl_active", level.name());

        // Every level except LEVEL_6 also sends "ipl_start" and starts IplSdk.periodicReport; for
        // example, LEVEL_2 sends ipl_active=LEVEL_2 and then ipl_start=start, while LEVEL_6 sends
        // only ipl_active.
        if(!level.equals(ActiveLevel.LEVEL_6)){
            reportStart();
            IplSdk.periodicReport();
        }
    }

    @Override
    public void reportInstallInfo(InstallInfo info) {
        JSONObject js = new JSONObject();
        try {
            js.put("install_time", info.getInstallTime());
            js.put("sign", info.getSign());
            js.put("lc", info.getLc());
            js.put("referrer", info.getReferrer());
            js.put("deep_link", info.getDeepLink());
            js.put("deep_link_time", info.getDeepLinkTime());
            js.put("deep_link_retry", info.getDeepLinkRetry());
            js.put("aid", info.getAndroidId());
            js.put("gaid", info.getGaid());
            js.put("installer", info.getInstaller(appContext));

            JSONObject installInfoJs = new JSONObject();
            // The install fields are serialized to a string and nested as the value of
            // "ipl_install_info", so the encrypted payload holds a JSON string, not an object.
            installInfoJs.put("ipl_install_info", js.toString());

            sendJson(installInfoJs);

        } catch (JSONException e) {
            // A JSONException drops the whole install report; nothing partial is sent.
            if(DebugConfig.logEnabled) Log.e("IPLLibDefaultSender", e.toString(), e);
        }
    }

    @Override
    public void reportInstallReferrer(InstallReferrer installReferrer) {
        sendEvent("ipl_install_referrer", installReferrer.getReferrer());
    }

    @Override
    public void reportSign(String sign) {
        sendEvent("ipl_sign", sign);
    }

    @Override
    public void reportInstaller(Context context) {
        String installer = InstallerResolver.getInstallerPackageName(context, context.getPackageName());
        // A null installer becomes an empty string, so the event is still sent.
        if(installer == null)
            installer = "";
        reportEvent("ipl_installer", installer);
    }

    public void checkOrganic() {
        if(DebugConfig.logEnabled) Log.d("IPLLibDefaultSender", "Start confirming organic status...now: " + IplSdk.isOrganic());
        // The result arrives later through organicCallback; the log above only shows the current
        // value.
        IplSdk.queryOrganicAsync(organicCallback);
    }

    private static void sendJson(JSONObject js){
        // Uses the same report type and third argument as sendEvent, so raw JSON and single events
        // are sent the same way.
        sdk.report("ipl_ua", encryptPayload(js), 0);
    }

    private static void sendEvent(String otype, String content){
        try {
            JSONObject js = new JSONObject();
            js.put(otype, content);
            // If building the object fails, the event is dropped and only a stack trace is
            // printed.
            sdk.report("ipl_ua", encryptPayload(js), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deeplink reports are accepted and discarded.
     */
    @Override
    public void reportDeeplink(String deeplink) {

    }

    // The payload is AES-encrypted with a fresh session key; the session key itself is RSA-encrypted.
    // A part whose encryption fails is left out ("b" or "c"), never sent in clear.
    private static String encryptPayload(JSONObject js)  {
        JSONObject encryptedJson = new JSONObject();

        try {
            js.put("et", System.currentTimeMillis());
            js.put("v", "2.3.4.1");

            if (DebugConfig.logEnabled) {
                // In debug builds the plaintext is logged before it is encrypted.
                Log.d("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " stype: " + "ipl_ua" + " js: " + js.toString());
            }

            // A new session key is made for each payload, so no two reports share an AES key
            // unless the fallback is used.
            String AESKey = createSessionKey();
            String RSAKey = encryptRsa(AESKey, "MIGfMA0GCScMGDw5JCDXBZVVB3MHXYQXwQMSbDBM9C8P11rOjlL51j7pv1ZenXoXXVKNa0ljwd8UKD59njAgGflfYHpNp2aQ6Ldg+2NjrmdbfWfsQUacokAjJo7QzCVE/6IDiPf6+dDkiaNlbNSGchrHS7JgvSOKjkbEMhVjcYg/RHpfWsc1R3na7xIoiZAiiykDcymnb+LVhDA95RQEHZWI");

            encryptedJson.put("a", publicKey);
            encryptedJson.put("b", RSAKey);
            encryptedJson.put("c", encryptAes(js.toString(), AESKey));
        } catch (JSONException e) {
            // After a JSONException the partly filled object is still returned and sent.
            if(DebugConfig.logEnabled) Log.e("IPLLibDefaultSender", e.toString());
        }

        if (DebugConfig.logEnabled) {
            Log.d("IPLLibDefaultSender", "time: " + System.currentTimeMillis() + " Encrypted json: " + encryptedJson.toString());
        }

        return encryptedJson.toString();
    }

    /**
     * Makes a random 128-bit AES key as Base64 text; if key generation throws, it uses
     * FallbackKey.get() instead.
     */
    private static String createSessionKey() {
        String AESKey;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            byte[] bKey = keyGenerator.generateKey().getEncoded();
            // Base64.DEFAULT adds a trailing line break, so 16 key bytes become 24 characters plus
            // a newline. That exact text is RSA-encrypted, and encryptAes's decode ignores the
            // newline.
            AESKey = new String(Base64.encode(bKey, Base64.DEFAULT));
        } catch (Exception e) {
            if(DebugConfig.logEnabled) Log.e("IPLLibDefaultSender", e.toString());
            AESKey = FallbackKey.get();
        }
        return AESKey;
    }

    private static synchronized String encryptRsa(String raw, String key) {
        // Null or blank input is returned unchanged without encryption.
        if (raw == null || raw.trim().length() == 0) return raw;
        try {
            // The key text is decoded from Base64 and read as an X.509 public key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(key.getBytes(), Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] output = cipher.doFinal(raw.getBytes("utf-8"));

            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            if (DebugConfig.logEnabled) {
                Log.e("stat.EncryptionUtil", "Failed to encrypt via RSA.", e);
            }
            // Any failure returns null, which leaves "b" out of the payload.
            return null;
        }
    }

    /**
     * Both encrypt methods are static synchronized, so they share the class lock and never run at
     * the same time.
     */
    public static synchronized String encryptAes(String raw, String key) {
        if (raw == null || raw.trim().length() == 0) return raw;
        try {
            // The key length decides the AES size; 16 decoded bytes give AES-128, and an invalid
            // length throws and returns null.
            byte[] raw_key = Base64.decode(key, Base64.DEFAULT);

            SecretKeySpec keySpec = new SecretKeySpec(raw_key, "AES");
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes; for example, a
            // 40-byte JSON string becomes 48 bytes, which is 64 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] output = cipher.doFinal(raw.getBytes("utf-8"));

            // NO_WRAP keeps the ciphertext on one line, unlike the session key text.
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            if (DebugConfig.logEnabled) {
                Log.e("stat.EncryptionUtil", "Failed to encrypt via AES.", e);
            }
            return null;
        }
    }
}
