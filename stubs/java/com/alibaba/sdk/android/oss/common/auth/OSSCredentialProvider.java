// Replacement for the Aliyun OSS SDK (an outside storage service): where the client's
// credentials come from.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

public interface OSSCredentialProvider {
    String getFederationToken() throws ClientException;
}
