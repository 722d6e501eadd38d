// Stand-in for React Native's JavaOnlyArray, a list-backed WritableArray; numbers are kept as
// double as the bridge does (React Native is the host; see README).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> mBackingList = new ArrayList<>();

    public List<Object> toArrayList() {
        return mBackingList;
    }

    @Override public int size() { return mBackingList.size(); }
    @Override public double getDouble(int index) { return ((Number) mBackingList.get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) mBackingList.get(index)).intValue(); }
    @Override public String getString(int index) { return (String) mBackingList.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) mBackingList.get(index); }

    @Override public void pushString(String value) { mBackingList.add(value); }
    @Override public void pushMap(ReadableMap value) { mBackingList.add(value); }

    @Override
    public String toString() {
        return CatalystInstance.toJson(this);
    }
}
