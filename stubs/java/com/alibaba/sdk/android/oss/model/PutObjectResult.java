// Replacement for the Aliyun OSS SDK (an outside storage service): a request done.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
