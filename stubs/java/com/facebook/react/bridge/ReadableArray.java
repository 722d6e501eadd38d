// Stand-in for React Native's ReadableArray (React Native is the host; see README).
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);
}
