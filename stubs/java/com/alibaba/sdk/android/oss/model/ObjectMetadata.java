// Replacement for the Aliyun OSS SDK (an outside storage service): an object's metadata.
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {
    private String mContentType;

    public void setContentType(String contentType) {
        mContentType = contentType;
    }
}
