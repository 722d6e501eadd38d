// Replacement for the Aliyun OSS SDK (an outside storage service): how far an upload has got.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
