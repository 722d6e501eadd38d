/*
 * Boots the app under Robolectric through JsHost and checks what a JavaScript caller would see
 * from the native side. Each test starts its own host. host.play feeds it JSON lines, such as
 * calls built by Hosts.call, view creation, props and commands, and returns the answer lines they
 * produce, tagged callback, resolve, event, view or error. The last test plays a whole bundle file
 * and compares it with the modules and view managers LinkedfReactPackage creates, so the bundle
 * must stay in step with that package.
 */
package com.milerio;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithReactContextAndCurrentActivity() {
        // start() is chained on the constructor and returns the host, so host.activity is ready
        // for the identity checks below.
        JsHost host = new JsHost().start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(MainApplication.getAppContext() instanceof ReactApplicationContext);
        assertSame(host.activity, ((ReactApplicationContext) MainApplication.getAppContext()).getCurrentActivity());
        assertSame(host.activity, MainActivity.instance);
    }

    @Test
    public void bridgeCallsMethodsAndReturnsCallbacksPromisesAndEvents() throws Exception {
        JsHost host = new JsHost().start();
        // 1536 zero bytes make the reported size exactly 1.50KB (1536 / 1024 = 1.5); the try block
        // closes the stream, so the file is complete on disk before the size is asked for.
        try (FileOutputStream out = new FileOutputStream(new File(host.activity.getCacheDir(), "a.bin"))) {
            out.write(new byte[1536]);
        }
        // The answer line names the first string argument, ok, as the callback that fired,
        // followed by its argument array.
        assertEquals(asList("callback ok [\"1.50KB\"]"), host.play(call("AppCacheManager.getAppCacheSize", "\"ok\"", "\"failed\"")));
        assertEquals(asList("resolve \"\""), host.play(call("AppVersionManager.getPushToken")));
        // With the two trailing arguments empty, the module answers with an onFailure event under
        // its own name rather than through a callback or a promise.
        assertEquals(asList("event AliyunOssManager {\"type\":\"onFailure\",\"msg\":\"objectKey is null\"}"),
                host.play(call("AliyunOssManager.asyncPutImage", "\"s\"", "\"\"", "\"\"")));
        // An unknown module still yields exactly one answer; only its error prefix is checked, not
        // the message.
        assertTrue(host.play(call("NoSuchManager.go")).get(0).startsWith("error "));
    }

    @Test
    public void viewIsCreatedByManagerNameAndTakesPropsAndCommandsByName() {
        JsHost host = new JsHost().start();
        // The manager name picks what to create, and the id, w1, is the key that later props and
        // commands use; the answer names the Android class that was built.
        assertEquals(asList("view w1 WebView"), host.play("{\"view\":\"WebViewManager\",\"id\":\"w1\"}"));
        host.play("{\"props\":{\"mixContent\":true},\"id\":\"w1\"}");
        // host.catalyst keeps created views by id, so this is the same instance the props line
        // above reached.
        WebView webView = (WebView) host.catalyst.getView("w1");
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, webView.getSettings().getMixedContentMode());
        assertNotNull(shadowOf(webView).getJavascriptInterface("__REACT_WEB_VIEW_BRIDGE"));

        // Lines in one play call are applied in order, so the view exists before its props arrive.
        host.play("{\"view\":\"ReactCusWebViewManager\",\"id\":\"w2\"}", "{\"props\":{\"webID\":\"9\"},\"id\":\"w2\"}");
        // The webID prop, 9, is appended to the manager name to form the event name, so goBack is
        // emitted as ReactCusWebViewManager9.
        assertEquals(asList("event ReactCusWebViewManager9 \"goBack\""), host.play("{\"command\":\"goBack\",\"id\":\"w2\"}"));
    }

    @Test
    public void startCommandPlaysTheExampleBundleOnEveryModuleAndView() throws Exception {
        // The bundle path is passed through a system property before run(), which plays the whole
        // file instead of start(); the property stays set for the rest of the JVM.
        System.setProperty("bundle", "stubs/host/example.bundle");
        JsHost host = new JsHost();
        host.run();
        List<String> answers = host.answers();
        // Each answer is asserted on its own, so a failure message shows the offending line.
        for (String answer : answers) assertFalse(answer, answer.startsWith("error "));
        Set<String> called = new HashSet<>();
        Set<String> created = new HashSet<>();
        // Each non-blank bundle line is one JSON command; the text before the first dot of a call
        // is the module, e.g. AppCacheManager.getAppCacheSize gives AppCacheManager.
        for (String line : Files.readAllLines(Paths.get("stubs/host/example.bundle"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            JSONObject json = new JSONObject(line);
            if (json.has("call")) called.add(json.getString("call").split("\\.")[0]);
            if (json.has("view")) created.add(json.getString("view"));
        }
        // every module and view manager of the package, each name standing once in its list
        LinkedfReactPackage linked = new LinkedfReactPackage(host.activity);
        Set<String> modules = new HashSet<>();
        // Set.add returns false on a repeated name, so the assert fails and names any module
        // listed twice.
        for (NativeModule module : linked.createNativeModules(host.activity.getReactContext())) assertTrue(module.getName(), modules.add(module.getName()));
        Set<String> managers = new HashSet<>();
        for (ViewManager manager : linked.createViewManagers(host.activity.getReactContext())) assertTrue(manager.getName(), managers.add(manager.getName()));
        modules.remove("PolyvLiveManager"); // it has no method
        // Both directions must hold: every remaining module is called somewhere in the bundle, and
        // the bundle calls no module outside the package.
        assertEquals(modules, called);
        assertEquals(managers, created);
        int views = 0;
        for (String answer : answers) if (answer.startsWith("view ")) views++;
        // One view answer is expected per creation, so this equality also means the bundle creates
        // each manager's view only once.
        assertEquals(created.size(), views);
        // These two answers are fixed values in the bundle's results, checked beyond the absence
        // of errors.
        assertTrue(answers.contains("callback sdk [35]"));
        assertTrue(answers.contains("resolve \"01:02:05\""));
    }
}
