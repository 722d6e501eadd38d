// Replacement for the Polyv VOD SDK's download manager (an outside video SDK): how many videos
// download at once; the others wait in the queue.
package com.easefun.polyvsdk;

public class PolyvDownloaderManager {
    private static int sDownloadQueueCount = 1;

    public static synchronized void setDownloadQueueCount(int count) {
        sDownloadQueueCount = count;
    }

    public static synchronized int getDownloadQueueCount() {
        return sDownloadQueueCount;
    }
}
