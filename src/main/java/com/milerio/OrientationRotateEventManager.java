/*
 * React Native module that, between start and stop, listens to OrientationEventListener and sorts
 * each angle into portrait or landscape. It emits an event only when that result differs from the
 * last one sent. mListener and mOrientation are the shared state. start does nothing while a
 * listener exists, and stop disables the listener and forgets the last orientation.
 */
package com.milerio;

import android.view.OrientationEventListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Watches how the phone is held and emits "OrientationRotateEvent" with "portrait" or "landscape"
 * each time that changes.
 */
public class OrientationRotateEventManager extends ReactContextBaseJavaModule {
    private OrientationEventListener mListener;
    private String mOrientation;

    public OrientationRotateEventManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OrientationRotateEventManager";
    }

    @ReactMethod
    public void start() {
        if (mListener != null) return;
        mListener = new OrientationEventListener(getReactApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                // ORIENTATION_UNKNOWN is reported when the angle cannot be read, for example with
                // the phone flat; the last state is kept.
                if (degrees == ORIENTATION_UNKNOWN) return;
                // Within 45 degrees of upright or upside down counts as portrait.
                boolean portrait = degrees < 45 || degrees >= 315 || (degrees >= 135 && degrees < 225);
                String orientation = portrait ? "portrait" : "landscape";
                // Only changes are emitted, so tilting within one range sends nothing.
                if (orientation.equals(mOrientation)) return;
                mOrientation = orientation;
                WritableMap params = Arguments.createMap();
                params.putString("orientation", orientation);
                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("OrientationRotateEvent", params);
            }
        };
        mListener.enable();
    }

    @ReactMethod
    public void stop() {
        if (mListener == null) return;
        mListener.disable();
        mListener = null;
        // The reset makes the first reading after the next start always emit.
        mOrientation = null;
    }
}
