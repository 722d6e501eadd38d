// The JS side's stand-in (React Native's JavaScript bundle; see README): launches MainActivity
// under Robolectric and plays a "bundle", a file of JSON lines, each one thing the JS side or the
// system does, printing one line per answer of the app. Run by the README's start command on the
// bundle named by the system property "bundle"; tests play lines through it the same way. It
// also plays the push server's part: {"push":{...}} delivers a message to the push handler, and
// the system's: permissions the user grants, the app's own activities opened when the app starts
// them, the camera's and cropper's output, the media store and calendar, toasts and notifications;
// and the phone's: its fingerprint sensor, SIM and networks, typing, touches, turning, keyboard,
// broadcasts and the web pages its WebViews load.
package jshost;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;
import com.milerio.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsHost {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public CatalystInstance catalyst;
    public MediaProvider media;
    public CalendarProvider calendar;
    private final List<String> lines = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Integer> opened = new LinkedHashMap<>();
    private final Map<Integer, String> notified = new HashMap<>();
    private final Map<WebView, Integer> loads = new HashMap<>();
    private int toasts;
    private int fullHeight;
    private boolean echo;

    /** The README's start command: plays the bundle file named by -Dbundle. */
    @Test
    public void run() throws Exception {
        echo = true;
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("bundle")), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) play(line);
        }
    }

    public JsHost start() {
        // this sandbox's keystore, in place of one an earlier sandbox installed
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the phone has a camera
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        fullHeight = frame.height();
        catalyst = activity.getReactContext().getCatalystInstance();
        catalyst.setJSReceiver(new CatalystInstance.JSReceiver() {
            @Override
            public void receive(String line) {
                answer(line);
            }
        });
        return this;
    }

    private void answer(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        if (echo) System.out.println(line);
    }

    /** Every answer of the app so far. */
    public List<String> answers() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Plays the lines in turn and gives back what the app answered meanwhile. */
    public List<String> play(String... bundleLines) {
        int from;
        synchronized (lines) {
            from = lines.size();
        }
        for (String line : bundleLines) {
            try {
                act(new JSONObject(line));
            } catch (Throwable e) {
                answer("error " + e);
            }
            settle();
            try {
                system();
            } catch (Throwable e) {
                answer("error " + e);
            }
            settle();
        }
        settle();
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, lines.size()));
        }
    }

    private void act(JSONObject line) throws Exception {
        String id = line.optString("id");
        if (line.has("call")) {
            String[] name = line.getString("call").split("\\.");
            JSONArray args = line.optJSONArray("args");
            catalyst.callFunction(name[0], name[1], args == null ? new JSONArray() : args);
        } else if (line.has("view")) {
            View view = catalyst.createView(line.getString("view"), id);
            answer("view " + id + " " + view.getClass().getSimpleName());
        } else if (line.has("props")) {
            catalyst.updateProps(id, line.getJSONObject("props"));
        } else if (line.has("command")) {
            catalyst.dispatchCommand(id, line.getString("command"), line.optJSONArray("args"));
        } else if (line.has("drop")) {
            catalyst.dropView(line.getString("drop"));
        } else if (line.has("click")) {
            View found = find(line.getString("click"), catalyst.getView(id));
            if (found == null) throw new IllegalArgumentException("no view " + line.getString("click"));
            // The tap reaches the clickable view it lands in, on the thread its window runs on; a
            // list's row is its item.
            while (!found.isClickable() && found.getParent() instanceof View && !(found.getParent() instanceof AdapterView)) {
                found = (View) found.getParent();
            }
            final View target = found;
            if (!target.isClickable() && target.getParent() instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) target.getParent();
                final int position = list.getPositionForView(target);
                target.post(() -> list.performItemClick(target, position, list.getItemIdAtPosition(position)));
            } else {
                target.post(target::performClick);
            }
        } else if (line.has("wait")) {
            pass(line.getLong("wait"));
        } else if (line.has("result")) {
            JSONObject result = line.getJSONObject("result");
            if (result.has("output")) {
                // the camera or cropper writes its picture where the newest request for it asked
                List<Intent> asked = started(result.getInt("request"));
                Uri output = asked.get(asked.size() - 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                    out.write(Files.readAllBytes(Paths.get(result.getString("output"))));
                }
            }
            Intent data = new Intent();
            if (result.has("data")) data.setData(Uri.parse(result.getString("data")));
            JSONObject extras = result.optJSONObject("extras");
            if (extras != null) {
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    if (value instanceof Boolean) data.putExtra(key, (Boolean) value);
                    else if (value instanceof Integer) data.putExtra(key, (Integer) value);
                    else if (value instanceof Number) data.putExtra(key, ((Number) value).doubleValue());
                    else data.putExtra(key, String.valueOf(value));
                }
            }
            activity.onActivityResult(result.getInt("request"), result.getInt("code"), data);
        } else if (line.has("lifecycle")) {
            String state = line.getString("lifecycle");
            if (state.equals("pause")) controller.pause();
            else if (state.equals("resume")) controller.resume();
            else controller.pause().stop().destroy();
        } else if (line.has("push")) {
            JSONObject push = line.getJSONObject("push");
            UMessage message = new UMessage();
            message.title = push.optString("title");
            message.text = push.optString("text");
            message.extra = new HashMap<>();
            JSONObject extra = push.optJSONObject("extra");
            if (extra != null) {
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.extra.put(key, extra.getString(key));
                }
            }
            PushAgent.getInstance(activity).deliver(message);
        } else if (line.has("grant")) {
            JSONArray permissions = line.getJSONArray("grant");
            for (int i = 0; i < permissions.length(); i++) shadowOf(activity.getApplication()).grantPermissions(permissions.getString(i));
        } else if (line.has("media")) {
            media.add(new File(line.getString("media")));
        } else if (line.has("fingerprint")) {
            fingerprint(line.getString("fingerprint"));
        } else if (line.has("device")) {
            device(line.getJSONObject("device"));
        } else if (line.has("type")) {
            type(catalyst.getView(id), line.getString("type"));
        } else if (line.has("swipe") || line.has("tap")) {
            View target = line.has("id") ? catalyst.getView(id) : newestWindow();
            JSONArray at = line.has("swipe") ? line.getJSONArray("swipe") : line.getJSONArray("tap");
            if (line.has("swipe")) swipe(target, (float) at.getDouble(0), (float) at.getDouble(1), (float) at.getDouble(2), (float) at.getDouble(3));
            else tap(target, (float) at.getDouble(0), (float) at.getDouble(1), line.optInt("count", 1));
        } else if (line.has("rotate")) {
            // the accelerometer reads gravity along the phone's long side upright, its short side turned
            boolean landscape = line.getString("rotate").equals("landscape");
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                    landscape ? new float[]{9.8f, 0, 0} : new float[]{0, 9.8f, 0}).build());
        } else if (line.has("keyboard")) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight - line.getInt("keyboard"));
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        } else if (line.has("broadcast")) {
            activity.sendBroadcast(new Intent(line.getString("broadcast")));
        } else if (line.has("page")) {
            page(line.has("id") ? catalyst.getView(id) : newestWindow(), line.getJSONObject("page"));
        } else if (line.has("screenshot")) {
            screenshot(line.getString("screenshot"));
            answer("screenshot " + line.getString("screenshot"));
        }
    }

    /**
     * The view of that id name: inside the given view first, then in the newest window; where no
     * view has that id, the view in the newest window that shows that text.
     */
    public View find(String idName, View inside) {
        int viewId = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (inside != null && inside.findViewById(viewId) != null) return inside.findViewById(viewId);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = windows.getRootView(names[i]).findViewById(viewId);
            if (found != null) return found;
        }
        for (int i = names.length - 1; i >= 0; i--) {
            View found = text(windows.getRootView(names[i]), t -> t.isShown() && idName.equals(t.getText().toString()));
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view in that view's tree that the test takes. */
    private static TextView text(View view, Predicate<TextView> test) {
        if (view instanceof TextView && test.test((TextView) view)) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The system's part after each line: the app's own activities it started are opened, a
     * finished one hands its result to the activity that started it and is destroyed, another
     * app's screen started for no result is answered, and the pages the WebViews were given are
     * loaded.
     */
    private void system() throws Exception {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
            ComponentName component = next.intent.getComponent();
            if (component == null || !component.getPackageName().equals(activity.getPackageName())) {
                // another app's screen, the dialer's or a viewer's, shown for no result
                if (next.requestCode < 0) answer("activity " + next.intent.getAction() + " " + next.intent.getDataString());
                continue;
            }
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            opened.put(Robolectric.buildActivity(type, next.intent).setup(), next.requestCode);
            answer("activity " + type.getSimpleName());
        }
        for (Iterator<Map.Entry<ActivityController<? extends Activity>, Integer>> it = opened.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ActivityController<? extends Activity>, Integer> entry = it.next();
            Activity screen = entry.getKey().get();
            if (!screen.isFinishing()) continue;
            it.remove();
            if (entry.getValue() >= 0) activity.onActivityResult(entry.getValue(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            entry.getKey().pause().stop().destroy();
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            for (WebView web : webViews(windows.getRootView(name), new ArrayList<>())) load(web);
        }
    }

    private View newestWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        return windows.getRootView(names[names.length - 1]);
    }

    /** "ready": a sensor with one enrolled finger and a secure lock; "touch" that finger; "wrong" another. */
    private void fingerprint(String what) {
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(manager);
        if (what.equals("ready")) {
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        } else {
            try {
                if (what.equals("touch")) sensor.authenticationSucceeds();
                else sensor.authenticationFails();
            } catch (IllegalStateException e) {
                // nothing listens to the sensor: the touch is lost
            }
        }
    }

    /** The SIM's state, whether mobile data is on, and the Wi-Fi network the phone is on ("" none). */
    private void device(JSONObject device) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (device.has("sim")) {
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(
                    device.getString("sim").equals("ready") ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        }
        if (device.has("mobileData")) {
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, device.getBoolean("mobileData") ? ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        }
        if (device.has("wifi")) {
            String ssid = device.getString("wifi");
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("\"" + ssid + "\"");
            shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ssid.isEmpty() ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(connectivity).setActiveNetworkInfo(wifi != null ? wifi : connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    /** Types into the focused text field in the view, a key at a time; '\b' is the delete key. */
    private void type(View inside, String keys) {
        for (char key : keys.toCharArray()) {
            View field = inside.findFocus();
            // a field that can't take focus takes no keys
            if (field == null && !(field = text(inside, t -> t instanceof EditText)).requestFocus()) return;
            if (key == '\b') {
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(key), 1);
            }
            settle();
        }
    }

    /** A touch reaches the view on the thread its window runs on. */
    private void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        Handler window = view.getHandler();
        if (window == null || window.getLooper() == Looper.myLooper()) {
            view.dispatchTouchEvent(event);
        } else {
            CountDownLatch done = new CountDownLatch(1);
            window.post(() -> {
                view.dispatchTouchEvent(event);
                done.countDown();
            });
            await(done);
        }
        event.recycle();
    }

    /** A finger put down at (x1, y1) of the view, drawn to (x2, y2) over 160 ms and lifted. */
    private void swipe(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            touch(view, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
        }
        touch(view, down, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Quick taps at (x, y) of the view, then long enough for a single tap to count as one. */
    private void tap(View view, float x, float y, int count) {
        for (int i = 0; i < count; i++) {
            long down = SystemClock.uptimeMillis();
            touch(view, down, MotionEvent.ACTION_DOWN, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            touch(view, down, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
    }

    /** The WebViews in the view's tree, in drawing order. */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The page calls a method of its window.android, or the user follows a link in it. */
    private void page(View inside, JSONObject page) throws Exception {
        List<WebView> views = webViews(inside, new ArrayList<>());
        WebView view = views.get(views.size() - 1);
        if (page.has("link")) {
            String url = page.getString("link");
            if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
            return;
        }
        Object android = shadowOf(view).getJavascriptInterface("android");
        JSONArray args = page.optJSONArray("args");
        for (Method method : android.getClass().getMethods()) {
            if (!method.getName().equals(page.getString("call"))) continue;
            method.setAccessible(true);
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++) values[i] = method.getParameterTypes()[i] == int.class ? args.getInt(i) : args.getString(i);
            // the page's calls come on the bridge's own thread
            Thread bridge = new Thread(() -> {
                try {
                    method.invoke(android, values);
                } catch (Exception e) {
                    answer("error " + e);
                }
            });
            bridge.start();
            bridge.join();
        }
    }

    /**
     * The renderer's part: a WebView given an http(s) URL to load, the page shown again too, gets
     * the page from its server with the headers given, keeps it in its history unless it is the
     * page shown, then its clients hear the progress, the page's title and the finish.
     */
    private void load(WebView view) {
        HostWebView shadow = Shadow.extract(view);
        String url = shadow.getLastLoadedUrl();
        Integer seen = loads.put(view, shadow.loads);
        if (url == null || !url.startsWith("http") || seen != null && seen == shadow.loads) return;
        WebHistoryItem shown = view.copyBackForwardList().getCurrentItem();
        if (shown == null || !url.equals(shown.getUrl())) shadow.pushEntryToHistory(url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
            if (headers != null) for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
            String html;
            try (InputStream in = connection.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (client != null) client.onPageStarted(view, url, null);
            if (chrome != null) chrome.onProgressChanged(view, 10);
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>", java.util.regex.Pattern.DOTALL).matcher(html);
            if (chrome != null && title.find()) chrome.onReceivedTitle(view, title.group(1));
            if (chrome != null) chrome.onProgressChanged(view, 100);
            if (client != null) client.onPageFinished(view, url);
        } catch (Exception e) {
            answer("error " + e);
        }
    }

    /** The intents the app started for a result with that request code, oldest first. */
    public List<Intent> started(int requestCode) {
        List<Intent> intents = new ArrayList<>();
        for (ShadowActivity.IntentForResult request : started) if (request.requestCode == requestCode) intents.add(request.intent);
        return intents;
    }

    /** Answers the toasts shown and the notifications posted since the last look. */
    private void report() {
        for (; toasts < ShadowToast.shownToastCount(); toasts++) answer("toast " + ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, String> active = new HashMap<>();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            // a notification posted again under its id is answered again when its title changed
            String title = title(posted.getNotification());
            active.put(posted.getId(), title);
            if (!title.equals(notified.get(posted.getId()))) answer("notification " + title);
        }
        notified.clear();
        notified.putAll(active);
    }

    /** The notification's title, or the first text its own layout shows. */
    private String title(Notification notification) {
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        if (title != null || notification.contentView == null) return String.valueOf(title);
        TextView text = text(notification.contentView.apply(activity, new FrameLayout(activity)), t -> t.getText().length() > 0);
        return text == null ? "" : text.getText().toString();
    }

    /** Lets the modules thread finish its work and the main looper run what is due. */
    public void settle() {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            catalyst.getNativeModulesHandler().post(done::countDown);
            await(done);
            shadowOf(Looper.getMainLooper()).idle();
        }
        report();
    }

    /** Waits up to 10 s for the work another thread does; the main thread keeps running meanwhile, as that work may wait for it. */
    private static void await(CountDownLatch done) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!done.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets ms pass on the main looper's clock, and as much real time for the background work. */
    public void pass(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long passed = 0; passed < ms; passed += 10) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(Math.max(1, start + passed + 10 - System.currentTimeMillis()));
        }
        settle();
    }

    /** Draws every window, the activity's and the dialogs over it, where it stands on screen. */
    public void screenshot(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
