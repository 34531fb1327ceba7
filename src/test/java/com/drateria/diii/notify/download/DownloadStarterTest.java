/*
 * Exercises the asynchronous download path under Robolectric. Each test fills a
 * DownloadStarter.DownloadRequest, hands it to DownloadStarter.startDownload, and blocks on a
 * queue fed by a NotifyListener2 that ListenerRegistry holds under the request's uri, until the
 * first NotifyEvent arrives. A NotifyServer serving files from stubs/notify-data is created before
 * every test and stopped after it. Outcomes are checked through the event's status, the file at
 * NotifyManager.getCachedFilePath and the item NotifyItemStore.loadItem returns for the uri.
 * Further cases cover request headers, storage path checks and network gating.
 */
package com.drateria.diii.notify.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.drateria.diii.notify.NotifyEvent;
import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.server.NotifyServer;
import com.quanenix.sdk.notify.store.NotifyItemStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** J1: a background download of a notify asset from the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStarterTest {

    private NotifyServer server;

    @Before
    public void startServer() throws Exception {
        // The port is given as 0, so tests only build addresses through server.url and never
        // assume a fixed port.
        server = new NotifyServer(new File("stubs/notify-data"), 0);
    }

    @After
    public void stopServer() {
        // Runs in @After, so the server is stopped even when a test's assertion fails.
        server.stop();
    }

    /** Starts the download of uri as the SDK does and waits for its event. */
    static NotifyEvent download(String uri) throws InterruptedException {
        // Delegates with allowedNetworkTypes set to null and an empty header list.
        return download(uri, null);
    }

    /**
     * The listener is added before startDownload so that an event raised quickly on another thread
     * still lands in the queue. poll waits at most 20 seconds and returns null on timeout, which
     * shows up as a NullPointerException at the caller's event.status. Removing the listener
     * afterwards keeps a later download of the same uri from feeding this queue.
     */
    static NotifyEvent download(String uri, String allowedNetworkTypes, HeaderPair... headers) throws InterruptedException {
        BlockingQueue<NotifyEvent> events = new LinkedBlockingQueue<>();
        NotifyManager.NotifyListener2 listener = events::add;
        ListenerRegistry.getInstance().addListener(uri, listener);
        DownloadStarter.DownloadRequest request = new DownloadStarter.DownloadRequest();
        request.notifyId = "n1";
        request.uri = uri;
        request.allowedNetworkTypes = allowedNetworkTypes;
        request.headers.addAll(Arrays.asList(headers));
        assertTrue(DownloadStarter.startDownload(request));
        NotifyEvent event = events.poll(20, TimeUnit.SECONDS);
        ListenerRegistry.getInstance().removeListener(uri, listener);
        return event;
    }

    @Test
    public void downloadWritesTheFileStoresTheTaskAndRaisesTheEvent() throws Exception {
        String uri = server.url("notify_image.png");
        NotifyEvent event = download(uri);
        // The event carries the server's HTTP status and the notifyId "n1" that download always
        // sets.
        assertEquals(200, event.status);
        assertEquals("n1", event.notifyId);
        String path = NotifyManager.getCachedFilePath(uri, "n1");
        // Byte-for-byte comparison of the served file with the cached copy.
        assertArrayEquals(Files.readAllBytes(new File("stubs/notify-data/notify_image.png").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals(200, NotifyItemStore.loadItem(uri).status);
    }

    @Test
    public void theRequestsHeadersGoWithTheDownloadAndReadBackSerialized() throws Exception {
        // An AtomicReference, because the handler runs on the HttpServer's own thread and the
        // value is read back on the test thread.
        AtomicReference<String> token = new AtomicReference<>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            token.set(exchange.getRequestHeaders().getFirst("X-Token"));
            // A length of -1 sends the 200 with no body, so the download succeeds with an empty
            // file.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        echo.start();
        // The context at "/" answers every path, so h.png needs no file behind it.
        String uri = "http://127.0.0.1:" + echo.getAddress().getPort() + "/h.png";
        assertEquals(200, download(uri, null, HeaderPair.of("X-Token", "t1")).status);
        echo.stop(0);
        assertEquals("t1", token.get());

        // A round trip through Java serialization must give a list equal to the original, so
        // HeaderPair has to be Serializable and compare by value.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(List.of(HeaderPair.of("X-Token", "t1")));
        assertEquals(List.of(HeaderPair.of("X-Token", "t1")),
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }

    @Test
    public void onlyPathsInsideTheStorageFoldersAreAllowed() {
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        String shared = Environment.getExternalStorageDirectory().getPath();
        // Paths under the shared external directory are accepted.
        assertTrue(DownloadUtils.isInAllowedStorage(shared + "/Download/a.png", ext));
        // The ".." segment resolves to the parent of the shared directory, so the path is rejected
        // even though its text starts with the shared path.
        assertFalse(DownloadUtils.isInAllowedStorage(shared + "/../a.png", ext));
        // Appending "2" names a sibling directory whose path merely begins with the same
        // characters, and it must be rejected too.
        assertFalse(DownloadUtils.isInAllowedStorage(shared + "2/a.png", ext));
    }

    @Test
    public void httpErrorStoresTheHttpStatus() throws Exception {
        String uri = server.url("missing.png");
        assertEquals(404, download(uri).status);
        assertEquals(404, NotifyItemStore.loadItem(uri).status);
        assertNull(NotifyManager.getCachedFilePath(uri, "n1"));
    }

    @Test
    public void withoutNetworkItWaitsForOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The query suffix gives a uri distinct from the plain image's, so the listener key and
        // the stored item belong to this case alone.
        String uri = server.url("notify_image.png?offline");
        assertEquals(DownloadRunnable.STATUS_WAITING_FOR_NETWORK, download(uri).status);
        assertNull(NotifyManager.getCachedFilePath(uri, "n1"));
    }

    @Test
    public void aNetworkTypeNotAllowedQueuesForWifi() throws Exception {
        // Robolectric's active network is a mobile one.
        String uri = server.url("notify_image.png?wifi");
        // With only "WIFI" allowed on a mobile network, the download is queued. Adding "MOBILE"
        // lets the same uri finish with 200.
        assertEquals(DownloadRunnable.STATUS_QUEUED_FOR_WIFI, download(uri, "WIFI").status);
        assertEquals(200, download(uri, "WIFI,MOBILE").status);
    }
}
