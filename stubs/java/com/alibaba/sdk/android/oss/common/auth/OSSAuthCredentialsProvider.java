// Replacement for the Aliyun OSS SDK (an outside storage service): credentials from an STS
// server's URL; the local storage needs none, so the URL is only kept.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    private final String mAuthServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        mAuthServerUrl = authServerUrl;
    }
}
