package com.milerio.core;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.milerio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import jshost.JsHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {
    private JsHost host;
    private WebView inner;

    private void start() {
        host = new JsHost().start();
        host.play("{\"view\":\"ReactCusWebViewManager\",\"id\":\"w\"}",
                "{\"props\":{\"webID\":\"7\",\"statusUI\":true,\"source\":{\"uri\":\"https://m.example/page\",\"headers\":{\"token\":\"t\"}}},\"id\":\"w\"}");
        inner = host.catalyst.getView("w").findViewById(R.id.webView);
    }

    private ShadowWebView web() {
        return shadowOf(inner);
    }

    private static String event(String name, String json) {
        return "event ReactCusWebViewManager7" + name + " " + json;
    }

    @Test
    public void sourceLoadsWithHeadersAndCommandsDoWhatTheySay() {
        start();
        assertEquals("https://m.example/page", web().getLastLoadedUrl());
        assertEquals(Collections.singletonMap("token", "t"), web().getLastAdditionalHttpHeaders());
        assertEquals(0, ((RelativeLayout.LayoutParams) inner.getLayoutParams()).topMargin);
        host.play("{\"props\":{\"statusUI\":false},\"id\":\"w\"}");
        assertTrue(((RelativeLayout.LayoutParams) inner.getLayoutParams()).topMargin > 0);

        assertEquals(asList(event("", "\"goBack\"")), host.play("{\"command\":\"goBack\",\"id\":\"w\"}"));
        web().setCanGoBack(true);
        assertEquals(asList(), host.play("{\"command\":\"goBack\",\"id\":\"w\"}"));
        assertEquals(1, web().getGoBackInvocations());

        host.play("{\"command\":\"redata\",\"id\":\"w\"}");
        assertEquals("javascript:reData()", web().getLastLoadedUrl());
        host.play("{\"command\":\"imgUploadSuccess\",\"args\":[\"https://img.example/1.png\"],\"id\":\"w\"}");
        assertEquals("javascript:imgUploadSuc('https://img.example/1.png')", web().getLastLoadedUrl());
        host.play("{\"command\":\"refreshPage\",\"id\":\"w\"}");
        assertEquals("https://m.example/page", web().getLastLoadedUrl());
        assertEquals(Collections.singletonMap("token", "t"), web().getLastAdditionalHttpHeaders());
        host.play("{\"command\":\"moveTaskToBack\",\"id\":\"w\"}");
        assertTrue(shadowOf(host.activity).isTaskMovedToBack());
    }

    @Test
    public void progressLinksAndOriginsFollowTheirRules() {
        start();
        View progress = host.catalyst.getView("w").findViewById(R.id.pb_webview);
        web().getWebChromeClient().onProgressChanged(inner, 40);
        web().getWebChromeClient().onProgressChanged(inner, 100);
        assertEquals(View.GONE, progress.getVisibility());
        web().getWebChromeClient().onProgressChanged(inner, 10);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(asList(event("", "\"showLoading\""), event("", "\"hideLoading\""), event("", "\"showLoading\"")),
                host.answers().subList(host.answers().size() - 3, host.answers().size()));

        WebViewClient client = web().getWebViewClient();
        int from = host.answers().size();
        assertTrue(client.shouldOverrideUrlLoading(inner, "milerio://mb.app.example/?page=course&id=42"));
        assertEquals(asList("event Wake_Up_By_Notification_Click_Event {\"url\":\"milerio://mb.app.example/course/42\","
                + "\"isActivity\":false,\"type\":null,\"action\":null}"), host.answers().subList(from, host.answers().size()));
        client.shouldOverrideUrlLoading(inner, "https://m.example/next");
        assertEquals(Collections.singletonMap("token", "t"), web().getLastAdditionalHttpHeaders());
        client.shouldOverrideUrlLoading(inner, "https://other.example/next");
        assertEquals("https://other.example/next", web().getLastLoadedUrl());
        assertEquals(null, web().getLastAdditionalHttpHeaders());
    }

    private Object page() {
        return web().getJavascriptInterface("android");
    }

    private void js(String method, Class<?> type, Object arg) throws Exception {
        if (type == null) page().getClass().getMethod(method).invoke(page());
        else page().getClass().getMethod(method, type).invoke(page(), arg);
    }

    @Test
    public void pageCallsReachJsOrAndroid() throws Exception {
        start();
        int from = host.answers().size();
        js("share", String.class, "s");
        js("question", String.class, "q");
        js("otherAnswer", String.class, "o");
        js("qaUploadImg", int.class, 2);
        js("goStudyGiftList", String.class, "g");
        js("login", null, null);
        js("close", null, null);
        js("goBack", null, null);
        assertEquals(asList(event("_share", "\"s\""), event("_question", "\"q\""), event("_otherAnswer", "\"o\""),
                event("_qaUploadImg", "2"), event("_goStudyGiftList", "\"g\""), event("", "\"login\""),
                event("", "\"goBack\""), event("", "\"goBack\"")), host.answers().subList(from, host.answers().size()));

        js("callPhone", String.class, "400-555-0100");
        Intent dial = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());
        js("openLink", String.class, "https://m.example/x");
        assertEquals("https://m.example/x", shadowOf(host.activity).getNextStartedActivity().getDataString());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        js("saveImage", String.class, "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        host.play("{\"wait\":1000}");
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        boolean inserted = false;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(host.activity.getContentResolver()).getInsertStatements()) {
            inserted |= insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        assertTrue(inserted);
    }

    @Test
    public void hostLifecycleReachesTheView() {
        start();
        host.play("{\"lifecycle\":\"pause\"}");
        assertTrue(web().wasOnPauseCalled());
        host.play("{\"lifecycle\":\"resume\"}");
        assertTrue(web().wasOnResumeCalled());
        assertEquals("javascript:reCountdown()", web().getLastLoadedUrl());
        host.play("{\"drop\":\"w\"}");
        assertTrue(web().wasDestroyCalled());
    }
}
