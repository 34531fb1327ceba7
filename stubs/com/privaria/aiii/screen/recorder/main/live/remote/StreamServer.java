package com.privaria.aiii.screen.recorder.main.live.remote;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the multicast stream server and the RTMP push of the screen (a server and a device
 * matter): it relays nothing and pushes nothing, it only checks what it is given.
 */
public class StreamServer {

    /** The one address the screen is pushed to, relayed by the server to every platform. */
    public static String fetchStreamUrl(List<String> ingestUrls) throws IOException {
        if (ingestUrls.isEmpty()) {
            throw new IOException("no platform to relay to");
        }
        return "rtmp://127.0.0.1:1935/multicast/" + Integer.toHexString(ingestUrls.hashCode());
    }

    public static void push(String url) throws IOException {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IOException("not an RTMP address: " + url);
        }
    }
}
