// Replacement for the Aliyun OSS SDK (an outside storage service): what all requests share.
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
    public enum CRC64Config {
        NULL, YES, NO
    }

    private CRC64Config mCRC64 = CRC64Config.NULL;

    public void setCRC64(CRC64Config crc64) {
        mCRC64 = crc64;
    }
}
