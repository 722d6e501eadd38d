package com.milerio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import jshost.JsHost;

/** Starts the app under the JS-side host with modules built as LinkedfReactPackage builds them. */
public class Hosts {
    public interface Modules {
        NativeModule[] create(ReactApplicationContext reactContext);
    }

    public static JsHost start(final Modules modules, final ViewManager... viewManagers) {
        JsHost host = new JsHost().start();
        host.catalyst.register(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Arrays.asList(modules.create(reactContext));
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Arrays.asList(viewManagers);
            }
        });
        return host;
    }

    /** A bundle line calling Module.method with the given JSON arguments. */
    public static String call(String method, String... jsonArgs) {
        return "{\"call\":\"" + method + "\",\"args\":[" + String.join(",", jsonArgs) + "]}";
    }
}
