/*
 * React Native module with one method, show, which posts to the UI thread and shows the message as
 * a short toast on the application context.
 */
package com.milerio;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Shows a text from JS as a short toast.
 */
public class CustomToast extends ReactContextBaseJavaModule {
    public CustomToast(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CustomToast";
    }

    @ReactMethod
    public void show(final String message) {
        // Bridge methods run off the main thread, so the toast is posted to the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
