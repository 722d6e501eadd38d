// Stand-in for the Lebo cast SDK's play request (a casting device SDK): what to play and, where
// known, how long it runs.
package com.hpplay.sdk.source.api;

public class LelinkPlayerInfo {
    private String mUrl;
    private long mDuration;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setDuration(long durationMs) {
        mDuration = durationMs;
    }

    public long getDuration() {
        return mDuration;
    }
}
