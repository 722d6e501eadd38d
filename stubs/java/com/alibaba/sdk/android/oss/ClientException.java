// Replacement for the Aliyun OSS SDK (an outside storage service): a failure on this side, such
// as a file that can't be read.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
