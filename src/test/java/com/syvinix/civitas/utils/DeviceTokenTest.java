/*
 * Checks that App.getDeviceToken returns the same value on repeated calls and from another
 * activity. It also checks that the event, place category and place requests carry that value in
 * their JSON bodies. A JDK HttpServer on loopback records each request body by path and answers
 * every request with the same failure reply. Each task is awaited for up to 10 seconds before the
 * bodies are read.
 */
package com.syvinix.civitas.utils;

import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.calendario.EventLoadTask;
import com.syvinix.civitas.feedback.Feedback;
import com.syvinix.civitas.lugares.PoiCategoriesTask;
import com.syvinix.civitas.puntosinteressub.PuntosTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.api.response.ApiService;

import static org.junit.Assert.assertEquals;

/** The device token, the same on every call, sent with the calendar and place requests. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {

    @Test
    public void sameTokenOnEveryCallSentWithCalendarAndPlaceRequests() throws Exception {
        // What the server is sent, by request.
        Map<String, String> sent = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The "\A" delimiter makes next() return the whole body as one token. A second request
            // to the same path overwrites the first.
            sent.put(exchange.getRequestURI().getPath(),
                    new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // Every path gets this same reply, whatever was asked.
            byte[] reply = "{\"success\":false,\"error\":1,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Uses the port the system picked at 262.
        ApiService.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            App app = (App) main.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d0e8b7a5");
            String token = app.getDeviceToken(main);
            assertEquals(token, app.getDeviceToken(main));
            // A token asked for through a Feedback activity must match the one from MainActivity.
            assertEquals(token, app.getDeviceToken(Robolectric.buildActivity(Feedback.class).setup().get()));

            // As CalendarFragment, LugaresFragment and PuntosListFragment make them.
            new EventLoadTask(main, app.getLanguage(), 3, 2025).execute().get(10, TimeUnit.SECONDS);
            new PoiCategoriesTask(app.getLanguage(), app.getDeviceToken(main)).execute().get(10, TimeUnit.SECONDS);
            new PuntosTask(app.getLanguage(), app.getDeviceToken(main), 41.6, 2.28, 1, 1)
                    .execute().get(10, TimeUnit.SECONDS);
            assertEquals(token, new JSONObject(sent.get("/api/events")).getString("device"));
            // The category request carries the token as "token", while the other two use "device".
            assertEquals(token, new JSONObject(sent.get("/api/poi-categories")).getString("token"));
            assertEquals(token, new JSONObject(sent.get("/api/pois")).getString("device"));
        } finally {
            // Runs in finally so the server stops even when an assertion fails; 0 means no wait
            // for open exchanges.
            server.stop(0);
        }
    }
}
