// Replacement for the Aliyun OSS SDK (an outside storage service): the storage's answer to a
// request it refused.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int mStatusCode;
    private final String mErrorCode;

    public ServiceException(int statusCode, String errorCode, String message) {
        super(message);
        mStatusCode = statusCode;
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return "[StatusCode]: " + mStatusCode + ", [Code]: " + mErrorCode + ", [Message]: " + getMessage();
    }
}
