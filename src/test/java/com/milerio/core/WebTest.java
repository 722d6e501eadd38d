/*
 * Drives a ReactCusWebView created through JsHost against a real HTTP server on a free loopback
 * port, so header forwarding and link handling show up as the requests that arrive there. start()
 * opens the server, creates view w with webID 7 and a source carrying a token header, and keeps
 * the inner WebView; each test calls it before playing page links, page calls, commands, props or
 * lifecycle lines. Events from this view come back as ReactCusWebViewManager7 plus a suffix, which
 * event() builds, and tearDown stops the server after every test.
 */
package com.milerio.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.milerio.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jshost.JsHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {
    /**
     * Only created in start() when still null, so hostLifecycleReachesTheView can add another view
     * to the same host first.
     */
    private JsHost host;
    private WebView inner;
    private HttpServer server;
    private String base;
    /**
     * The answers to creating the view and setting its props, kept for the first test's checks.
     */
    private List<String> loaded;
    /**
     * Path and token header of every request the server receives, in order; a request without the
     * header is recorded with null.
     */
    private final List<String> requests = new ArrayList<>();

    /** A cus web view whose source, with a token header, is a page this machine serves. */
    private void start() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("token"));
            byte[] page = "<html><head><title>课程</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Reuses a host a test made earlier, so views created before start() live on the same
        // host.
        if (host == null) host = new JsHost().start();
        // Creation and props go in one play call, so the view exists when its source and headers
        // are applied.
        loaded = host.play("{\"view\":\"ReactCusWebViewManager\",\"id\":\"w\"}",
                "{\"props\":{\"webID\":\"7\",\"statusUI\":true,\"source\":{\"uri\":\"" + base + "/page\",\"headers\":{\"token\":\"t\"}}},\"id\":\"w\"}");
        // The created view is a container; the WebView sits inside it under R.id.webView.
        inner = host.catalyst.getView("w").findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * The shadow exposes the last loaded URL and whether pause, resume and destroy were called.
     */
    private ShadowWebView web() {
        return shadowOf(inner);
    }

    private static String event(String name, String json) {
        return "event ReactCusWebViewManager7" + name + " " + json;
    }

    private static String page(String call, String args) {
        // Builds a line that acts as a call from the page script; args is pasted between brackets,
        // so it must already be JSON, e.g. "\"s\"" or 2.
        return "{\"page\":{\"call\":\"" + call + "\",\"args\":[" + args + "]},\"id\":\"w\"}";
    }

    @Test
    public void sourceLoadsWithHeadersAndCommandsDoWhatTheySay() throws Exception {
        start();
        // A single request carrying token t shows the source headers were sent with the first
        // load.
        assertEquals(asList("/page t"), requests);
        // With statusUI true, the load is framed by showLoading and hideLoading events, and the
        // progress bar ends hidden.
        assertEquals(asList("view w ReactCusWebView", event("", "\"showLoading\""), event("", "\"hideLoading\"")), loaded);
        assertEquals(View.GONE, host.catalyst.getView("w").findViewById(R.id.pb_webview).getVisibility());
        assertEquals(0, ((RelativeLayout.LayoutParams) inner.getLayoutParams()).topMargin);
        // an https page loads no plain http parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, inner.getSettings().getMixedContentMode());
        // Turning statusUI off gives the WebView a positive top margin, where it had zero before.
        host.play("{\"props\":{\"statusUI\":false},\"id\":\"w\"}");
        assertTrue(((RelativeLayout.LayoutParams) inner.getLayoutParams()).topMargin > 0);

        // the page shown is fetched again with its headers, and stays one page of the history;
        // a followed link goes into it, and back from the link goes back in the view
        String goBack = "{\"command\":\"goBack\",\"id\":\"w\"}";
        // refreshPage refetches /page with its token, and the followed link /next is fetched with
        // the same header.
        host.play("{\"command\":\"refreshPage\",\"id\":\"w\"}", "{\"page\":{\"link\":\"" + base + "/next\"},\"id\":\"w\"}");
        assertEquals(asList("/page t", "/page t", "/next t"), requests);
        // The first goBack steps from /next back to /page inside the WebView and emits nothing;
        // the second, with no history left, emits goBack to JavaScript.
        assertEquals(asList(), host.play(goBack));
        assertEquals(base + "/page", inner.getUrl());
        assertEquals(asList(event("", "\"goBack\"")), host.play(goBack));

        host.play("{\"command\":\"redata\",\"id\":\"w\"}");
        // The redata command runs reData() in the page through a javascript: URL.
        assertEquals("javascript:reData()", web().getLastLoadedUrl());
        host.play("{\"command\":\"imgUploadSuccess\",\"args\":[\"https://img.example/1.png\"],\"id\":\"w\"}");
        // The command's first argument is inserted inside single quotes as the argument of
        // imgUploadSuc.
        assertEquals("javascript:imgUploadSuc('https://img.example/1.png')", web().getLastLoadedUrl());
        host.play("{\"command\":\"moveTaskToBack\",\"id\":\"w\"}");
        assertTrue(shadowOf(host.activity).isTaskMovedToBack());
    }

    @Test
    public void linksOpenTheAppOrLoadWithTheHeadersOfTheirOrigin() throws Exception {
        start();
        // A link of the app's scheme with a host becomes a wake-up event: page=course and id=42 in
        // the query turn into the path course/42.
        assertEquals(asList("event Wake_Up_By_Notification_Click_Event {\"url\":\"milerio://mb.app.example/course/42\","
                + "\"isActivity\":false,\"type\":null,\"action\":null}"), host.play("{\"page\":{\"link\":\"milerio://mb.app.example/?page=course&id=42\"},\"id\":\"w\"}"));
        // a link of the app's scheme with no host is taken and does nothing
        assertEquals(asList(), host.play("{\"page\":{\"link\":\"milerio:course\"},\"id\":\"w\"}"));
        String other = "http://localhost:" + server.getAddress().getPort();
        host.play("{\"page\":{\"link\":\"" + base + "/next\"},\"id\":\"w\"}", "{\"page\":{\"link\":\"" + other + "/other\"},\"id\":\"w\"}");
        assertEquals(asList("/page t", "/next t", "/other null"), requests);
    }

    @Test
    public void pageCallsReachJsOrAndroid() throws Exception {
        start();
        // Page calls such as share map to suffixed events carrying their argument; login, close
        // and goBack come out as plain events, with close also sent as goBack.
        assertEquals(asList(event("_share", "\"s\""), event("_question", "\"q\""), event("_otherAnswer", "\"o\""),
                event("_qaUploadImg", "2"), event("_goStudyGiftList", "\"g\""), event("", "\"login\""),
                event("", "\"goBack\""), event("", "\"goBack\"")), host.play(page("share", "\"s\""), page("question", "\"q\""),
                page("otherAnswer", "\"o\""), page("qaUploadImg", "2"), page("goStudyGiftList", "\"g\""), page("login", ""),
                page("close", ""), page("goBack", "")));

        // callPhone and openLink start activities, answered as the intent action followed by its
        // data URI.
        assertEquals(asList("activity android.intent.action.DIAL tel:400-555-0100", "activity android.intent.action.VIEW https://m.example/x"),
                host.play(page("callPhone", "\"400-555-0100\""), page("openLink", "\"https://m.example/x\"")));

        // A small red PNG, Base64 encoded without line breaks, makes a data URL for saveImage.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The grant line comes first so saving is allowed; the wait of 1000 ms lets the save
        // finish before answers are collected, leaving one image in host.media.
        assertEquals(asList("toast 图片已保存至相册"), host.play("{\"grant\":[\"android.permission.WRITE_EXTERNAL_STORAGE\"]}",
                page("saveImage", "\"" + image + "\""), "{\"wait\":1000}"));
        assertEquals(1, host.media.images.size());
    }

    @Test
    public void hostLifecycleReachesTheView() throws Exception {
        // a web view dropped before the newest leaves it whole, and its lifecycle
        host = new JsHost().start();
        host.play("{\"view\":\"ReactCusWebViewManager\",\"id\":\"old\"}");
        start();
        host.play("{\"drop\":\"old\"}");
        assertEquals(asList(event("", "\"goBack\"")), host.play("{\"command\":\"goBack\",\"id\":\"w\"}"));
        // Host lifecycle lines are forwarded to the WebView as onPause and onResume.
        host.play("{\"lifecycle\":\"pause\"}");
        assertTrue(web().wasOnPauseCalled());
        host.play("{\"lifecycle\":\"resume\"}");
        assertTrue(web().wasOnResumeCalled());
        // Resuming also runs reCountdown() in the page.
        assertEquals("javascript:reCountdown()", web().getLastLoadedUrl());
        host.play("{\"drop\":\"w\"}");
        // Dropping the view destroys its WebView.
        assertTrue(web().wasDestroyCalled());
    }
}
