// Replacement for the Aliyun OSS SDK (an outside storage service): the client's settings; the
// local storage uses only the number of requests at once.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    private int mMaxConcurrentRequest;

    public void setConnectionTimeout(int timeout) {
    }

    public void setSocketTimeout(int timeout) {
    }

    public void setMaxConcurrentRequest(int count) {
        mMaxConcurrentRequest = count;
    }

    public int getMaxConcurrentRequest() {
        return mMaxConcurrentRequest;
    }

    public void setMaxErrorRetry(int count) {
    }
}
