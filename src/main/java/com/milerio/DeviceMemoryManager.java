package com.milerio;

import android.os.StatFs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

/**
 * Free space where the downloads are kept, the app's external files folder.
 */
public class DeviceMemoryManager extends ReactContextBaseJavaModule {
    public DeviceMemoryManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeviceMemoryManager";
    }

    /** Resolves the free bytes, 0 when there is no external storage. */
    @ReactMethod
    public void getAvailableSize(Promise promise) {
        File dir = getReactApplicationContext().getExternalFilesDir(null);
        promise.resolve(dir == null ? 0.0 : (double) new StatFs(dir.getPath()).getAvailableBytes());
    }
}
