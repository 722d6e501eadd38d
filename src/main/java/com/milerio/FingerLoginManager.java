/*
 * React Native module that drives one FingerprintHelper and forwards its four callbacks to JS as
 * device events of the same names. enrollFinger sets the encrypt purpose, passes the fingerId and
 * openId, generates a key and calls xx. loginFinger sets the decrypt purpose and calls xx with no
 * new key. These two and cancelFinger run on the UI thread, and enroll and login register this
 * module as the helper's callback before anything else.
 */
package com.milerio;

import android.security.keystore.KeyProperties;

import com.milerio.utils.FingerprintHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Fingerprint login: enrolling keeps the fingerId encrypted under a fingerprint-bound key, and
 * logging in gives it back. Results reach JS as the events onAuthenSucceeded (data),
 * onAuthenFail, onAuthenRe and onAuthenErr (message: the seconds left of the lock).
 */
public class FingerLoginManager extends ReactContextBaseJavaModule implements FingerprintHelper.RNAuthenticationCallback {
    /**
     * The helper is created once with this module as its callback and is shared by every call.
     */
    private final FingerprintHelper mHelper;

    public FingerLoginManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mHelper = new FingerprintHelper(reactContext, this);
    }

    @Override
    public String getName() {
        return "FingerLoginManager";
    }

    /** Answers FingerprintHelper.checkFinger's code: -1 ready, 1 to 5 why not. */
    @ReactMethod
    public void checkFinger(Callback callback) {
        // This runs on the bridge thread and answers synchronously with the helper's code.
        callback.invoke(mHelper.checkFinger());
    }

    @ReactMethod
    public void enrollFinger(final String fingerId, final String openId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHelper.setRNAuthenticationCallbackListen(FingerLoginManager.this);
                // The purpose and both ids are set before generateKey and xx are called.
                mHelper.setPurpose(KeyProperties.PURPOSE_ENCRYPT);
                mHelper.setFingerId(fingerId);
                mHelper.setOpenId(openId);
                // Only enrolling calls generateKey; loginFinger goes straight to xx.
                mHelper.generateKey();
                mHelper.xx();
            }
        });
    }

    @ReactMethod
    public void loginFinger() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHelper.setRNAuthenticationCallbackListen(FingerLoginManager.this);
                mHelper.setPurpose(KeyProperties.PURPOSE_DECRYPT);
                mHelper.xx();
            }
        });
    }

    @ReactMethod
    public void cancelFinger() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is posted to the UI thread like enroll and login, so it runs after any of
                // them posted earlier.
                mHelper.stopAuthenticate(true);
            }
        });
    }

    private void emit(String eventName, String key, String value) {
        WritableMap params = Arguments.createMap();
        // With a null key the event carries an empty map, which is how onAuthenFail and onAuthenRe
        // are sent.
        if (key != null) params.putString(key, value);
        // Events go through RCTDeviceEventEmitter under their names; for example, onAuthenErr
        // arrives in JS as {message: "..."}.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onAuthenSucceeded(String data) {
        emit("onAuthenSucceeded", "data", data);
    }

    @Override
    public void onAuthenFail() {
        emit("onAuthenFail", null, null);
    }

    @Override
    public void onAuthenRe() {
        emit("onAuthenRe", null, null);
    }

    @Override
    public void onAuthenErr(String message) {
        emit("onAuthenErr", "message", message);
    }
}
