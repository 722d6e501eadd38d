// Stand-in for React Native's ReadableMapKeySetIterator (React Native is the host; see README).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
