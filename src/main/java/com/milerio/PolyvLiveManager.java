/*
 * Registers under the name PolyvLiveManager; JS can see the module but has nothing to call on it.
 */
package com.milerio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The live-class module's name; it has no methods.
 */
public class PolyvLiveManager extends ReactContextBaseJavaModule {
    public PolyvLiveManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PolyvLiveManager";
    }
}
