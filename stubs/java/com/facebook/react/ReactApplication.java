// Stand-in for React Native's ReactApplication (React Native is the host; see README).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
