// Stand-in for React Native's ReadableType, the kind of a map's value (React Native is the host;
// see README).
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
