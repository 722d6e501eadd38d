/*
 * React Native module whose getDeviceInfo fills one map with the brand, model and Android release
 * from Build, plus the app version and deviceId from NetUtil. It then invokes the callback once
 * with that map, synchronously on the bridge thread.
 */
package com.milerio;

import android.os.Build;

import com.milerio.utils.NetUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * The phone's brand, model and system version with the app's version and the device id.
 */
public class DeviceInfoManager extends ReactContextBaseJavaModule {
    public DeviceInfoManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeviceInfoManager";
    }

    @ReactMethod
    public void getDeviceInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        map.putString("brand", Build.BRAND);
        map.putString("model", Build.MODEL);
        map.putString("systemVersion", Build.VERSION.RELEASE);
        map.putString("appVersion", NetUtil.appVersion());
        map.putString("deviceId", NetUtil.getImei());
        // The map reaches JS as a single object argument with the five keys above.
        callback.invoke(map);
    }
}
