// Replacement for the Aliyun OSS SDK (an outside storage service): where the client's
// credentials come from; the local storage needs none.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
