// The JS side's stand-in (React Native's JavaScript bundle; see README): launches MainActivity
// under Robolectric and plays a "bundle", a file of JSON lines, each one thing the JS side or the
// system does, printing one line per answer of the app. Run by the README's start command on the
// bundle named by the system property "bundle"; tests play lines through it the same way. It
// also plays the push server's part: {"push":{...}} delivers a message to the push handler.
package jshost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsHost {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public CatalystInstance catalyst;
    private final List<String> lines = new ArrayList<>();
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
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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
            View target = find(line.getString("click"), catalyst.getView(id));
            if (target == null) throw new IllegalArgumentException("no view " + line.getString("click"));
            // The tap reaches the view on the thread its window runs on.
            target.post(target::performClick);
        } else if (line.has("wait")) {
            pass(line.getLong("wait"));
        } else if (line.has("result")) {
            JSONObject result = line.getJSONObject("result");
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
        } else if (line.has("screenshot")) {
            screenshot(line.getString("screenshot"));
            answer("screenshot " + line.getString("screenshot"));
        }
    }

    /** The view of that id name: inside the given view first, then in the newest window. */
    public View find(String idName, View inside) {
        int viewId = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (inside != null && inside.findViewById(viewId) != null) return inside.findViewById(viewId);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = windows.getRootView(names[i]).findViewById(viewId);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets the modules thread finish its work and the main looper run what is due. */
    public void settle() {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            catalyst.getNativeModulesHandler().post(done::countDown);
            // The main thread keeps running meanwhile, as a module may wait for it.
            long deadline = System.currentTimeMillis() + 10000;
            try {
                while (!done.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets ms pass on the main looper's clock while background work goes on. */
    public void pass(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 10) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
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
