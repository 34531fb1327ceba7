package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's donation server, which can't be had: keeps one user's bound PayPal account,
 * donation switch and minimum reward (cents) in memory and answers PaypalCheckService's calls on
 * 127.0.0.1 with JSON. The reward link is the server's own page for the account.
 */
public class DonationServer {

    private final HttpServer server;
    private String paypalAccount = "";
    private boolean donationEnabled;
    private long minRewardCents;
    public volatile boolean paypalAvailable = true;
    public volatile long rangeMin = 100;
    public volatile long rangeMax = 5000;

    public DonationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/donation/", this::serve);
        server.start();
    }

    /** The base URL for the app's "donation_server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized boolean isDonationEnabled() {
        return donationEnabled;
    }

    public synchronized long getMinRewardCents() {
        return minRewardCents;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String data;
        if (path.equals("/donation/available")) {
            data = "{\"available\":" + paypalAvailable + "}";
        } else if (path.equals("/donation/range")) {
            data = "{\"min\":" + rangeMin + ",\"max\":" + rangeMax + "}";
        } else {
            if (path.equals("/donation/bind") && form.containsKey("paypal_account")) {
                paypalAccount = form.get("paypal_account");
                donationEnabled &= !paypalAccount.isEmpty();
            } else if (path.equals("/donation/switch") && form.containsKey("enable")) {
                donationEnabled = Boolean.parseBoolean(form.get("enable")) && !paypalAccount.isEmpty();
            } else if (path.equals("/donation/min_reward") && form.containsKey("cents")) {
                minRewardCents = Long.parseLong(form.get("cents"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String link = paypalAccount.isEmpty() ? "" : url() + "reward/" + URLEncoder.encode(paypalAccount, "UTF-8");
            data = "{\"paypalAccount\":\"" + paypalAccount + "\",\"rewardUrl\":\"" + link + "\",\"minRewardCents\":"
                    + minRewardCents + ",\"donationEnabled\":" + donationEnabled + "}";
        }
        byte[] body = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
