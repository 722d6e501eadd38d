package com.milerio;

import com.milerio.utils.PreferenceUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Keeps the home page's JSON in preferences, so the page shows at once on the next start.
 */
public class HomePageCacheManager extends ReactContextBaseJavaModule {
    private static final String KEY = "homePageCache";

    public HomePageCacheManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HomePageCacheManager";
    }

    @ReactMethod
    public void setCacheInfo(String json) {
        PreferenceUtils.setPrefString(getReactApplicationContext(), KEY, json);
    }

    /** "" when nothing was cached or after clearCacheInfo. */
    @ReactMethod
    public void getCacheInfo(Callback callback) {
        callback.invoke(PreferenceUtils.getPrefString(getReactApplicationContext(), KEY, ""));
    }

    @ReactMethod
    public void clearCacheInfo() {
        PreferenceUtils.setPrefString(getReactApplicationContext(), KEY, "");
    }
}
