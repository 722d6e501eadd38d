// Stand-in for the Polyv VOD SDK's download listener of that name (an outside video SDK).
package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public interface IPolyvDownloaderProgressListener2 {
    void onDownload(long current, long total);

    void onDownloadSuccess(int totalFileSize);

    void onDownloadFail(PolyvDownloaderErrorReason reason);
}
