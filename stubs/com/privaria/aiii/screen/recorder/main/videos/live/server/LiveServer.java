package com.privaria.aiii.screen.recorder.main.videos.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the two servers the live pages talk to, which can't be had: the YouTube Data API
 * (under /youtube/v3: videos, channels, the signed-in user's subscriptions) and the app's channel
 * server (under /live: a category's live feed, a channel's past lives by page, its donation page and
 * that page). It serves the data of one JSON file (stubs/live-data/live.json) on 127.0.0.1 (port 0: any free one);
 * subscriptions live in memory. "mine" in that file is the signed-in user's channel.
 */
public class LiveServer {

    private final HttpServer server;
    private final JsonObject data;
    private final JsonArray subscriptions = new JsonArray();
    private int nextId = 1;

    public LiveServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The server's address, e.g. url("/youtube/v3"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Requests with no API key or OAuth token are answered here, while the YouTube Data API
     * refuses them with an error.
     */
    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String method = exchange.getRequestMethod();
        JsonElement answer = null;
        int code = 200;
        if (path.equals("/youtube/v3/videos")) {
            // The id is matched as one whole string, so a comma-separated list of ids, which the
            // YouTube Data API accepts, finds nothing here.
            answer = items(find(data.getAsJsonArray("videos"), "id", query.get("id")));
        } else if (path.equals("/youtube/v3/channels")) {
            String id = "true".equals(query.get("mine")) ? data.get("mine").getAsString() : query.get("id");
            answer = items(find(data.getAsJsonArray("channels"), "id", id));
        } else if (path.equals("/youtube/v3/subscriptions") && method.equals("GET")) {
            JsonArray found = new JsonArray();
            for (JsonElement s : subscriptions) {
                // Only subscriptions to the forChannelId channel are returned, so the list is
                // empty without that parameter, while the YouTube Data API then returns all of the
                // user's subscriptions. This stub adds no paging, kind, etag or pageInfo, while
                // the API returns five results per page by default.
                if (resourceChannel(s.getAsJsonObject()).equals(query.get("forChannelId"))) {
                    found.add(s);
                }
            }
            answer = wrap(found);
        } else if (path.equals("/youtube/v3/subscriptions") && method.equals("POST")) {
            JsonObject sub = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (resourceChannel(sub).equals(data.get("mine").getAsString())) {
                code = 400;
                answer = JsonParser.parseString("{\"error\":{\"code\":400,\"message\":"
                        + "\"Subscribing to your own channel is not supported\"}}");
            } else {
                sub.addProperty("id", "sub" + nextId++);
                sub.getAsJsonObject("snippet").add("channelId", data.get("mine"));
                subscriptions.add(sub);
                answer = sub;
            }
        } else if (path.equals("/youtube/v3/subscriptions") && method.equals("DELETE")) {
            JsonObject sub = find(subscriptions, "id", query.get("id"));
            code = sub != null && subscriptions.remove(sub) ? 204 : 404;
        } else if (path.equals("/live/channel/videos")) {
            JsonArray lives = data.getAsJsonObject("lives").getAsJsonArray(query.get("channelId"));
            JsonArray page = new JsonArray();
            int size = Integer.parseInt(query.get("size"));
            for (int i = (Integer.parseInt(query.get("page")) - 1) * size; lives != null && i < lives.size() && page.size() < size; i++) {
                page.add(lives.get(i));
            }
            answer = page;
        } else if (path.equals("/live/channel/donate")) {
            answer = data.getAsJsonObject("donate").get(query.get("channelId"));
        } else if (path.equals("/live/feed")) {
            JsonObject feed = data.getAsJsonObject("feed");
            String category = query.get("category");
            JsonElement videos = feed.getAsJsonObject("videos").get(category.isEmpty()
                    ? feed.getAsJsonArray("categories").get(0).getAsString() : category);
            if (videos != null) {
                answer = feed.deepCopy();
                answer.getAsJsonObject().add("videos", videos);
            }
        } else if (path.startsWith("/live/donate/")) {
            answer = JsonParser.parseString("\"Donate to " + path.substring(13) + "\"");
        }
        if (answer == null && code == 200) {
            code = 404;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().replace("{base}", url("")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String resourceChannel(JsonObject subscription) {
        return subscription.getAsJsonObject("snippet").getAsJsonObject("resourceId").get("channelId").getAsString();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject items(JsonObject item) {
        JsonArray array = new JsonArray();
        if (item != null) {
            array.add(item);
        }
        return wrap(array);
    }

    private static JsonObject wrap(JsonArray items) {
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }
}
