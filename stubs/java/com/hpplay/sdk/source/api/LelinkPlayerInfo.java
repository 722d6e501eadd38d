// Stand-in for the Lebo cast SDK's play request (a casting device SDK): what to play and, where
// known, how long it runs.
package com.hpplay.sdk.source.api;

public class LelinkPlayerInfo {
    private String mUrl;
    private int mType;
    private long mDuration;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setDuration(long durationMs) {
        mDuration = durationMs;
    }

    public long getDuration() {
        return mDuration;
    }
}
