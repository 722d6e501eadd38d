package com.milerio;

import android.app.Activity;
import android.content.Intent;

import com.milerio.core.LawsActivity;
import com.milerio.utils.PreferenceUtils;
import com.milerio.utils.SDKInitManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * The privacy policy: its text is shown in LawsActivity, and the SDKs start only once the user
 * has agreed to it.
 */
public class PolicyShowManager extends ReactContextBaseJavaModule {
    public PolicyShowManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PolicyShowManager";
    }

    /** Records the agreement, which the video player reads before casting, and starts the SDKs. */
    @ReactMethod
    public void agreePolicy() {
        PreferenceUtils.setPrefString(getReactApplicationContext(), "isPOLICYSHOW", "true");
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKInitManager.initSDK();
            }
        });
    }

    @ReactMethod
    public void showPolicy(String url) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, LawsActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
