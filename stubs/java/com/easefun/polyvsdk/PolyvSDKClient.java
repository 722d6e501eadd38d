// Replacement for the Polyv VOD SDK's client (an outside video SDK): it keeps the configuration
// and the folder where videos are downloaded.
package com.easefun.polyvsdk;

import android.content.Context;

import java.io.File;

public class PolyvSDKClient {
    private static PolyvSDKClient sInstance;
    private File mDownloadDir;

    public static synchronized PolyvSDKClient getInstance() {
        if (sInstance == null) sInstance = new PolyvSDKClient();
        return sInstance;
    }

    public void setConfig(String config, String aesKey, String iv) {
    }

    public void initSetting(Context context) {
    }

    public void initCrashReport(Context context) {
    }

    public void setDownloadDir(File dir) {
        if (dir != null) dir.mkdirs();
        mDownloadDir = dir;
    }

    public File getDownloadDir() {
        return mDownloadDir;
    }

    /** The downloaded file of that video and bit rate, <vid>_<bit rate>.<extension>; null when none. */
    public File getDownloadedFile(String vid, int bitRate) {
        File[] files = mDownloadDir == null ? null : mDownloadDir.listFiles();
        if (files == null) return null;
        for (File file : files) {
            if (file.getName().startsWith(vid + "_" + bitRate + ".")) return file;
        }
        return null;
    }
}
