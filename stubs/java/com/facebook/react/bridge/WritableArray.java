// Stand-in for React Native's WritableArray (React Native is the host; see README).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
