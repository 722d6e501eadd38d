// Stand-in for React Native's Promise (React Native is the host; see README).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
