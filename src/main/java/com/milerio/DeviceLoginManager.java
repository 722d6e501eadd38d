package com.milerio;

import android.app.Activity;

import com.milerio.utils.AliPNTokenErrUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import numberauth.NumberAuthHelper;

/**
 * One-tap login with the phone's own number through the carrier's verification service.
 */
public class DeviceLoginManager extends ReactContextBaseJavaModule {
    private Activity mActivity;

    public DeviceLoginManager(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "DeviceLoginManager";
    }

    /** Resolves the login token; rejects with the error code and its message for the user. */
    @ReactMethod
    public void getLoginToken(final Promise promise) {
        new NumberAuthHelper(getReactApplicationContext()).getLoginToken(new NumberAuthHelper.TokenResultListener() {
            @Override
            public void onTokenSuccess(String token) {
                promise.resolve(token);
            }

            @Override
            public void onTokenFailed(int code) {
                promise.reject(String.valueOf(code), AliPNTokenErrUtils.getTokenErrMessage(code));
            }
        });
    }
}
