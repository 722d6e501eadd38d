// Stand-in for React Native's bridge (CatalystInstance and UIManager): finds modules by getName()
// and @ReactMethod methods by name, converts JSON arguments by the parameter types, runs module
// methods on one background thread, creates views, sets @ReactProp props and sends commands on
// the main thread, and reports callbacks, promises and events to the JS side as lines of text
// (React Native is the host; see README).
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatalystInstance {
    /** The JS side: it is handed every answer of the app as one line of text. */
    public interface JSReceiver {
        void receive(String line);
    }

    private final ReactApplicationContext mContext;
    private final ViewGroup mRootView;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Map<String, View> mViews = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewOwners = new LinkedHashMap<>();
    private final HandlerThread mModulesThread = new HandlerThread("mqt_native_modules");
    private final Handler mModulesHandler;
    private volatile JSReceiver mReceiver;

    public CatalystInstance(ReactApplicationContext context, ViewGroup rootView) {
        mContext = context;
        mRootView = rootView;
        context.initializeWithInstance(this);
        mModulesThread.start();
        mModulesHandler = new Handler(mModulesThread.getLooper());
    }

    public void register(ReactPackage reactPackage) {
        for (NativeModule module : reactPackage.createNativeModules(mContext)) {
            mModules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(mContext)) {
            mViewManagers.put(manager.getName(), manager);
        }
    }

    public void setJSReceiver(JSReceiver receiver) {
        mReceiver = receiver;
    }

    public Handler getNativeModulesHandler() {
        return mModulesHandler;
    }

    public View getView(String tag) {
        return mViews.get(tag);
    }

    private void send(String line) {
        JSReceiver receiver = mReceiver;
        if (receiver != null) receiver.receive(line);
    }

    @SuppressWarnings("unchecked")
    <T> T getJSModule(Class<T> jsInterface) {
        // Only the device event emitter is served; any other JS module interface gives null here,
        // where React Native hands back a proxy for it.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) return null;
        return (T) new DeviceEventManagerModule.RCTDeviceEventEmitter() {
            @Override
            public void emit(String eventName, Object data) {
                send("event " + eventName + " " + toJson(data));
            }
        };
    }

    /** Calls module.method with the JSON arguments on the native modules thread. */
    public void callFunction(final String moduleName, final String methodName, final JSONArray args) {
        mModulesHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeModule module = mModules.get(moduleName);
                    if (module == null) throw new IllegalArgumentException("no module " + moduleName);
                    Method method = findMethod(module.getClass(), methodName);
                    method.invoke(module, convertArguments(method, args));
                } catch (InvocationTargetException e) {
                    send("error " + e.getCause());
                } catch (Exception e) {
                    send("error " + e);
                }
            }
        });
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            // When two @ReactMethod methods share a name, whichever getMethods lists first is
            // called here, while React Native refuses to register the second.
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name + " in " + type.getSimpleName());
    }

    private Object[] convertArguments(Method method, JSONArray args) throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                // A Promise parameter takes no JSON argument here, while React Native fills it
                // from two JS callback ids that count among the call's arguments.
                values[i] = new PromiseImpl();
            } else if (types[i] == Callback.class) {
                values[i] = new CallbackImpl(String.valueOf(args.get(next++)));
            } else {
                // A missing JSON argument becomes null, false or zero here; React Native instead
                // throws when the number of JS arguments does not match the method.
                values[i] = convert(types[i], next < args.length() ? args.get(next) : null);
                next++;
            }
        }
        return values;
    }

    /** A JSON value as the bridge hands it to a parameter of the given type. */
    static Object convert(Class<?> type, Object value) {
        if (value == JSONObject.NULL) value = null;
        if (type == ReadableMap.class) return value == null ? null : toMap((JSONObject) value);
        if (type == ReadableArray.class) return value == null ? null : toArray((JSONArray) value);
        if (value == null) {
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == double.class) return 0.0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            return null;
        }
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == String.class) return value instanceof String ? value : String.valueOf(value);
        return value;
    }

    static WritableMap toMap(JSONObject object) {
        JavaOnlyMap map = new JavaOnlyMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.toHashMap().put(key, fromJson(object.opt(key)));
        }
        return map;
    }

    static WritableArray toArray(JSONArray array) {
        JavaOnlyArray list = new JavaOnlyArray();
        for (int i = 0; i < array.length(); i++) list.toArrayList().add(fromJson(array.opt(i)));
        return list;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toArray((JSONArray) value);
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value == JSONObject.NULL ? null : value;
    }

    /** The JSON text of a value the app hands to JS. */
    public static String toJson(Object value) {
        if (value == null) return "null";
        if (value instanceof JavaOnlyMap) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : ((JavaOnlyMap) value).toHashMap().entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(quote(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof JavaOnlyArray) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : ((JavaOnlyArray) value).toArrayList()) {
                if (out.length() > 1) out.append(',');
                out.append(toJson(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                return String.valueOf((long) number);
            }
            return String.valueOf(number);
        }
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        return quote(value.toString());
    }

    private static String quote(String text) {
        return JSONObject.quote(text).replace("\\/", "/");
    }

    private class CallbackImpl implements Callback {
        private final String mName;

        CallbackImpl(String name) {
            mName = name;
        }

        @Override
        public void invoke(Object... args) {
            StringBuilder out = new StringBuilder("[");
            for (Object arg : args) {
                if (out.length() > 1) out.append(',');
                out.append(toJson(arg));
            }
            send("callback " + mName + " " + out.append(']'));
        }
    }

    private class PromiseImpl implements Promise {
        @Override
        public void resolve(Object value) {
            send("resolve " + toJson(value));
        }

        @Override
        public void reject(String code, String message) {
            send("reject " + code + " " + message);
        }
    }

    // The UI operations below run on the main thread, where the JS side's host calls them.

    public View createView(String managerName, String tag) {
        ViewManager manager = mViewManagers.get(managerName);
        if (manager == null) throw new IllegalArgumentException("no view manager " + managerName);
        ThemedReactContext themedContext = new ThemedReactContext(mContext, mContext.getCurrentActivity());
        View view = manager.createView(themedContext);
        // Each view goes straight into the root view at full size, unlike React Native, which
        // places views in their parents and sizes them by layout.
        mRootView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.put(tag, view);
        mViewOwners.put(tag, manager);
        return view;
    }

    public void updateProps(String tag, JSONObject props) throws Exception {
        ViewManager manager = mViewOwners.get(tag);
        View view = mViews.get(tag);
        Iterator<String> keys = props.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Method setter = findProp(manager.getClass(), key);
            Object value = props.get(key);
            Class<?> type = setter.getParameterTypes()[1];
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            Object converted = convert(type, value);
            if (value == JSONObject.NULL && type == boolean.class) converted = prop.defaultBoolean();
            if (value == JSONObject.NULL && type == int.class) converted = prop.defaultInt();
            if (value == JSONObject.NULL && type == double.class) converted = prop.defaultDouble();
            if (value == JSONObject.NULL && type == float.class) converted = prop.defaultFloat();
            try {
                setter.invoke(manager, view, converted);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
    }

    private static Method findProp(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) return method;
        }
        throw new IllegalArgumentException("no @ReactProp " + name + " in " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public void dispatchCommand(String tag, String command, JSONArray args) {
        ViewManager manager = mViewOwners.get(tag);
        Map<String, Integer> commands = manager.getCommandsMap();
        Integer commandId = commands == null ? null : commands.get(command);
        if (commandId == null) throw new IllegalArgumentException("no command " + command);
        manager.receiveCommand(mViews.get(tag), commandId, args == null ? null : toArray(args));
    }

    @SuppressWarnings("unchecked")
    public void dropView(String tag) {
        View view = mViews.remove(tag);
        ViewManager manager = mViewOwners.remove(tag);
        manager.onDropViewInstance(view);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
