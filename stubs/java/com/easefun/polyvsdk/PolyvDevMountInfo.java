// Replacement for the Polyv VOD SDK's storage information (an outside video SDK): the external
// storage's state, path and free space.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class PolyvDevMountInfo {
    private static final PolyvDevMountInfo sInstance = new PolyvDevMountInfo();

    public interface OnLoadCallback {
        void callback();
    }

    public static PolyvDevMountInfo getInstance() {
        return sInstance;
    }

    public void init(Context context, OnLoadCallback callback) {
        callback.callback();
    }

    public boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Free space on the external storage, in MB. */
    public long getSDCardAvailSpace() {
        return new StatFs(getSDCardPath()).getAvailableBytes() / (1024 * 1024);
    }
}
