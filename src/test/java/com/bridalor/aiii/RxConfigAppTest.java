/*
 * Runs RxConfigApp against an in-process HTTP server: each test sets the status, body or delay the
 * server answers with, fetches, and waits with idleUntil. The server records each query string so
 * tests can count requests and check the parameters. setUp points AndroidNetworking at the server
 * and reinitializes RxConfigApp with CODE, which is also the AES key encrypt uses to build bodies
 * the client must decrypt. Tests cover decoding of nodes, HTTP failures, the cache's lifetime and
 * cancelling by dispose.
 */
package com.bridalor.aiii;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.restartApp;
import static com.privaria.aiii.screen.recorder.SdkTestHelper.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.androidnetworking.AndroidNetworking;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** RxConfig against a config server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RxConfigAppTest {

    /**
     * A 16-byte key in URL-safe Base64 without line breaks, sent as appCode and used by encrypt.
     */
    private static final String CODE = Base64.encodeToString(new byte[16], Base64.URL_SAFE | Base64.NO_WRAP);

    private ScreenRecorderApplication app;
    private HttpServer server;
    /**
     * Filled on the server's threads and read by the test thread, hence a thread-safe list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the handler reads them on the server's threads; each test sets them before
     * fetching.
     */
    private volatile int status = 200;
    private volatile String body = "";
    private volatile long delayMs;

    @Before
    public void setUp() throws Exception {
        app = restartApp();
        // Port 0 lets the system pick a free port, read back for the override below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            try {
                // delayMs holds the answer back, giving disposeCancelsTheRequest time to cancel.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            // Each response sends the current body with its exact length, whatever the status.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            // Write errors are swallowed so a client that has already gone does not fail the
            // handler.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            } catch (Exception ignored) {
            }
        });
        server.start();
        AndroidNetworking.setServerOverride("http://127.0.0.1:" + server.getAddress().getPort());
        // The app is started with its own code (empty in this project); a host with a code:
        setStatic(RxConfigApp.class, "instance", null);
        // Clearing the singleton first lets initialize build a new instance with CODE.
        RxConfigApp.initialize(new RxConfigApp.Options(app).appCode(CODE).debuggable(true));
    }

    @After
    public void tearDown() {
        AndroidNetworking.setServerOverride(null);
        server.stop(0);
    }

    @Test
    public void fetchStoresTheDecryptedNodes() throws Exception {
        // node0 mixes an int, a nested object, a float, an array and an entry prefixed E. whose
        // rest is itself encrypted; the whole JSON is then encrypted again.
        body = encrypt(new JSONObject()
                .put("node0", new JSONObject().put("a", 3).put("b", new JSONObject().put("c", "x"))
                        .put("d", 2.5).put("e", new org.json.JSONArray().put("p")).put("s", "E." + encrypt("secret")))
                .put("node1", new JSONObject().put("k", true)).toString());
        assertTrue(RxConfigApp.mustFetch());
        RxConfigApp.fetch();
        // node1 turning non-empty shows the fetched nodes are stored.
        assertTrue(idleUntil(() -> !RxConfigApp.get().getNode1().isEmpty()));

        RxConfigNode node = RxConfigApp.getNode(app, "node0");
        assertEquals(3, node.getInt("a", 0));
        // The nested b.c is read as the flattened key b_c, and the array as a string set.
        assertEquals("x", node.getString("b_c", null));
        assertEquals(2.5f, node.getFloat("d", 0), 0);
        assertEquals(Collections.singleton("p"), node.getStringSet("e", null));
        // getEString returns the decrypted inner value of the E. entry.
        assertEquals("secret", node.getEString("s"));
        assertTrue(RxConfigApp.get().getNode1().getBool("k", false));
        // After a stored successful fetch, mustFetch turns false.
        assertFalse(RxConfigApp.mustFetch());
        // The first query must carry the package as appId, CODE as appCode and version name 1.0.
        String query = queries.get(0);
        assertTrue(query, query.contains("appId=" + app.getPackageName()) && query.contains("appCode=" + CODE)
                && query.contains("verName=1.0"));
    }

    @Test
    public void failureCarriesTheHttpCode() throws Exception {
        // A 503 reaches onFetchFailure with that code, and the cache stays expired.
        status = 503;
        AtomicInteger code = new AtomicInteger();
        RxConfigApp.fetch(listener(null, code));
        assertTrue(idleUntil(() -> code.get() != 0));
        assertEquals(503, code.get());
        assertTrue(RxConfigApp.get().isCacheExpired());
    }

    @Test
    public void validCacheAnswersWithoutTheServerUntilItExpires() throws Exception {
        body = encrypt("{\"node0\":{\"a\":1}}");
        AtomicReference<JSONObject> data = new AtomicReference<>();
        // With a listener of its own, fetch hands the JSON to it.
        RxConfigApp.fetch(listener(data, null));
        assertTrue(idleUntil(() -> data.get() != null));
        assertFalse(RxConfigApp.get().isCacheExpired());

        data.set(null);
        // The second fetch is answered from the cache, so the server sees only one query.
        RxConfigApp.fetch(listener(data, null));
        assertTrue(idleUntil(() -> data.get() != null));
        assertEquals(1, data.get().getJSONObject("node0").getInt("a"));
        assertEquals("served from the cache", 1, queries.size());
        assertTrue("a listener of its own leaves the nodes to the caller", RxConfigApp.mustFetch());

        // Setting hit_valid_time to just past now makes the cache count as expired.
        app.getSharedPreferences("app.rxconfig", Context.MODE_PRIVATE).edit()
                .putLong("hit_valid_time", System.currentTimeMillis() - 1).commit();
        assertTrue(RxConfigApp.get().isCacheExpired());
    }

    @Test
    public void disposeCancelsTheRequest() throws Exception {
        // The 3 s delay keeps the request open while dispose runs; starting the code at -2 lets
        // idleUntil tell when onFetchFailure ran.
        delayMs = 3000;
        AtomicInteger code = new AtomicInteger(-2);
        AtomicReference<JSONObject> data = new AtomicReference<>();
        RxConfigApp.fetch(listener(data, code));
        assertTrue(idleUntil(() -> !queries.isEmpty()));
        RxConfigApp.dispose();
        assertTrue(idleUntil(() -> code.get() != -2));
        // Cancelling reports failure code 0 and never calls onFetchSuccess.
        assertEquals(0, code.get());
        assertNull(data.get());
    }

    /**
     * Stores the JSON or the error code into the given holders; a null holder would throw if its
     * callback ran, so each test passes null only for a path it expects not to fire.
     */
    private static RxConfigListener listener(AtomicReference<JSONObject> data, AtomicInteger code) {
        return new RxConfigListener() {
            @Override
            public void onFetchFailure(Throwable e, int errorCode) {
                code.set(errorCode);
            }

            @Override
            public void onFetchSuccess(JSONObject json) {
                data.set(json);
            }

            @Override
            public void onFetching() {
            }
        };
    }

    /** What the config server sends: URL-safe Base64 of AES/ECB under the app's code. */
    private static String encrypt(String text) throws Exception {
        // ECB with PKCS5 padding under the 16-byte key from CODE gives AES-128.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(CODE, Base64.URL_SAFE), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
