// Stand-in for React Native's NativeModule (React Native is the host; see README).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
