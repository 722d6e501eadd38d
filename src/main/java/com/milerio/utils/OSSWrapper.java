/*
 * Keeps one process-wide OSS client, created on the first sharedWrapper call from the token passed
 * then; later calls get the cached wrapper and their tokens are ignored.
 */
package com.milerio.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.milerio.MainApplication;

public class OSSWrapper {

    private OSSClient mClient = null;
    private static OSSWrapper WRAPPER;

    private OSSWrapper(String ossToken) {
        mClient = getClient(ossToken);
    }


    public static OSSWrapper sharedWrapper(String ossToken) {
        if (WRAPPER == null) {
            WRAPPER = new OSSWrapper(ossToken);
        }
        return WRAPPER;
    }

    public OSSClient getClient(String ossToken) {
        OSSCredentialProvider provider = null;
        // The client is built once; when mClient is already set, the token argument is never read.
        if (mClient == null) {
            provider = new OSSAuthCredentialsProvider(ossToken);
            ClientConfiguration conf = new ClientConfiguration();
            // Timeouts are in milliseconds, so 15000 gives 15 seconds for connecting and for
            // socket reads.
            conf.setConnectionTimeout(15000); // 连接超时15秒
            conf.setSocketTimeout(15000);   // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2);  // 失败后最大重试2次
            mClient = new OSSClient(MainApplication.getAppContext(), "https://oss-cn-shanghai.aliyuncs.com", provider, conf);
        }
        return mClient;
    }
}
