// Replacement for the Polyv VOD SDK's download manager (an outside video SDK): one downloader per
// video and bit rate, at most getDownloadQueueCount() downloading at once and the rest waiting in
// turn.
package com.easefun.polyvsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolyvDownloaderManager {
    private static int sDownloadQueueCount = 1;
    private static final Map<String, PolyvDownloader> sDownloaders = new LinkedHashMap<>();
    private static final List<PolyvDownloader> sRunning = new ArrayList<>();
    private static final List<PolyvDownloader> sWaiting = new ArrayList<>();

    public static synchronized void setDownloadQueueCount(int count) {
        sDownloadQueueCount = count;
    }

    public static synchronized int getDownloadQueueCount() {
        return sDownloadQueueCount;
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
        PolyvDownloader downloader = sDownloaders.get(vid + "_" + bitRate);
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitRate);
            sDownloaders.put(vid + "_" + bitRate, downloader);
        }
        return downloader;
    }

    /** Forgets the downloader, stopping it; null when there was none. */
    public static synchronized PolyvDownloader clearPolyvDownload(String vid, int bitRate) {
        PolyvDownloader downloader = sDownloaders.remove(vid + "_" + bitRate);
        if (downloader != null) downloader.stop(true);
        return downloader;
    }

    public static void startAll(Context context) {
        for (PolyvDownloader downloader : downloaders()) downloader.start(context);
    }

    public static void stopAll() {
        for (PolyvDownloader downloader : downloaders()) downloader.stop(true);
    }

    /** Stops every download and forgets all downloaders. */
    public static void releaseDownload() {
        stopAll();
        synchronized (PolyvDownloaderManager.class) {
            sDownloaders.clear();
        }
    }

    public static synchronized boolean isWaitingDownload(String vid, int bitRate) {
        PolyvDownloader downloader = sDownloaders.get(vid + "_" + bitRate);
        return downloader != null && sWaiting.contains(downloader);
    }

    private static synchronized List<PolyvDownloader> downloaders() {
        return new ArrayList<>(sDownloaders.values());
    }

    static synchronized void enqueue(PolyvDownloader downloader) {
        if (sRunning.contains(downloader) || sWaiting.contains(downloader)) return;
        if (sRunning.size() < sDownloadQueueCount) {
            sRunning.add(downloader);
            downloader.run();
        } else {
            sWaiting.add(downloader);
            downloader.enterWaiting();
        }
    }

    static synchronized void remove(PolyvDownloader downloader) {
        sWaiting.remove(downloader);
        if (sRunning.remove(downloader) && !sWaiting.isEmpty()) {
            PolyvDownloader next = sWaiting.remove(0);
            sRunning.add(next);
            next.run();
        }
    }
}
