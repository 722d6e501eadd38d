/*
 * A React Native module that exposes one promise-based method, generateTime, to JS. It parses the
 * given string as a long and passes it with false to PolyvTimeUtils.generateTime. The promise
 * resolves with that result, or rejects under the code "generateTime".
 */
package com.milerio.PolyvVod;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class PolyvUtilsManager extends ReactContextBaseJavaModule {
    public PolyvUtilsManager(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JS looks this module up by this name.
        return "PolyvUtilsManager";
    }

    @ReactMethod
    public void generateTime(String time,Promise promise){
        // Null or empty input is rejected here, before parsing.
        if (TextUtils.isEmpty(time)) {
            promise.reject("generateTime", "time is empty");
            return;
        }
        try{
            // Non-numeric text makes parseLong throw, and the catch below rejects it.
            promise.resolve(PolyvTimeUtils.generateTime(Long.parseLong(time),false));
        }catch (Exception e){
            e.printStackTrace();
            // The rejection message comes from the caught exception, such as the parse error for
            // text like "12a".
            promise.reject("generateTime", e.getMessage());
        }
    }
}
