package com.milerio;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.milerio.widget.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jshost.JsHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithReactContextAndCurrentActivity() {
        JsHost host = new JsHost().start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(MainApplication.getAppContext() instanceof ReactApplicationContext);
        assertSame(host.activity, ((ReactApplicationContext) MainApplication.getAppContext()).getCurrentActivity());
        assertSame(host.activity, MainActivity.instance);
    }

    @Test
    public void bridgeCallsMethodsAndReturnsCallbacksPromisesAndEvents() throws Exception {
        JsHost host = new JsHost().start();
        host.catalyst.register(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Arrays.<NativeModule>asList(new AppCacheManager(reactContext),
                        new AppVersionManager(reactContext, MainActivity.instance),
                        new KeyBoardManager(reactContext));
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }
        });
        try (FileOutputStream out = new FileOutputStream(new File(host.activity.getCacheDir(), "a.bin"))) {
            out.write(new byte[1536]);
        }
        assertEquals(Arrays.asList("callback ok [\"1.50KB\"]"),
                host.play("{\"call\":\"AppCacheManager.getAppCacheSize\",\"args\":[\"ok\",\"failed\"]}"));
        assertEquals(Arrays.asList("resolve \"\""), host.play("{\"call\":\"AppVersionManager.getPushToken\"}"));

        host.play("{\"call\":\"KeyBoardManager.setOnKeyboardChangeListener\"}");
        View decor = host.activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(frame.height() / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        List<String> answers = host.answers();
        assertTrue(answers.toString(), answers.get(answers.size() - 1).startsWith("event keyBoardShow {\"height\":"));
    }

    @Test
    public void viewIsCreatedByManagerNameAndTakesPropsByName() {
        JsHost host = new JsHost().start();
        host.catalyst.register(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Arrays.<ViewManager>asList(new WebViewManager());
            }
        });
        assertEquals(Arrays.asList("view w1 WebView"), host.play("{\"view\":\"WebViewManager\",\"id\":\"w1\"}"));
        host.play("{\"props\":{\"mixContent\":true},\"id\":\"w1\"}");
        WebView webView = (WebView) host.catalyst.getView("w1");
        assertSame(host.activity, webView.getContext() instanceof ThemedReactContext
                ? ((ThemedReactContext) webView.getContext()).getCurrentActivity() : null);
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, webView.getSettings().getMixedContentMode());
        assertNotNull(shadowOf(webView).getJavascriptInterface("__REACT_WEB_VIEW_BRIDGE"));
    }
}
