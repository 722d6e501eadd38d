// Stand-in for React Native's ReactNativeHost: holds the packages and, once ReactActivity has
// built it, the current ReactApplicationContext (React Native is the host; see README).
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private ReactApplicationContext mCurrentReactContext;

    protected ReactNativeHost(Application application) {
    }

    protected abstract List<ReactPackage> getPackages();

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    void setCurrentReactContext(ReactApplicationContext context) {
        mCurrentReactContext = context;
    }
}
