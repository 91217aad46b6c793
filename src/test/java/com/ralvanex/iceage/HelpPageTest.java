/*
 * Tests the help-page flow against a local HttpServer on a free loopback port. The server serves
 * fixed HTML at /help and records the raw query. A test triggers the request through the activity,
 * then polls with waitFor until a started activity appears. It then builds WebViewActivity from
 * that intent and checks what the WebView loaded. One test checks that a 404 opens nothing, and
 * another that a page with no data logs an error.
 */
package com.ralvanex.iceage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.ralvanex.acountry.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

// the help server is the game's server; a local one serves the page here
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {
    /**
     * Holds '%' and '#', and the base64 check shows they reach the WebView unchanged.
     */
    private static final String HTML = "<html><body style=\"color:#333\">100% Help</body></html>";

    private HttpServer server;
    private String baseUrl;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String query;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/help", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] body = HTML.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void helpWindowShowsTheServedPage() throws Exception {
        IcefarmInt activity = Robolectric.buildActivity(IcefarmInt.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", "en");
        params.put("user", "a b&c");

        activity.openHtmlHelpWindow(baseUrl + "/help", params);
        // Nothing has started yet because the request runs on a background thread.
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(query.contains("lang=en"));
        // Shows that the space became '+' and the '&' became "%26".
        assertTrue(query.contains("user=a+b%26c"));
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.help_dlg_web_view);
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        assertEquals(HTML, new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // The header's left group closes the page.
        page.findViewById(R.id.header_left_group).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedRequestOpensNothing() throws Exception {
        IcefarmInt activity = Robolectric.buildActivity(IcefarmInt.class).setup().get();

        // No context matches /missing, so the server answers 404 and the request fails.
        activity.openHtmlSupportWindow(baseUrl + "/missing");

        waitFor(() -> hasError("help page request failed"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageWithoutDataLogsItsError() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        // Built without an intent, the page logs an error but still lays out its WebView.
        assertTrue(hasError("help ulr is null"));
        assertNotNull(page.findViewById(R.id.help_dlg_web_view));
    }

    private static boolean hasError(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR && log.msg.contains(text));
    }

    /**
     * Polls every 20 ms for up to 500 rounds, about 10 s. Each round idles the main looper so that
     * runOnUiThread posts run, and the final assert fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
