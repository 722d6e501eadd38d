/*
 * Reports and clears app storage for React Native through success and error callbacks.
 * getAppCacheSize recursively totals the byte lengths in the internal cache dir, the internal
 * files dir and the external cache dir, and formats the sum in B/KB/MB/G. clearAppCache deletes
 * the WebView databases and then the entries in those same three directories. Both need a current
 * Activity, since the internal directories come from getCurrentActivity(). Any exception,
 * including one from a missing Activity, is caught and its message sent to the error callback.
 */
package com.milerio;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.text.DecimalFormat;

/*
*@description:App cache Manager
*/

public class AppCacheManager extends ReactContextBaseJavaModule {
    private static final String APP_PACKAGE_NAME = "";
    private ReactApplicationContext _reactContext;
    public AppCacheManager(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext=reactContext;
    }

    @ReactMethod
    public void getAppCacheSize(Callback successCalback, Callback errorCalback)
    {
        try
        {
            successCalback.invoke(formatFileSize(getCacheSize()));
        } catch (Exception e)
        {
            e.printStackTrace();
            errorCalback.invoke(e.getMessage());
        }
    }

    @ReactMethod
    public void clearAppCache(Callback successCalback, Callback errorCalback)
    {
        try
        {
            clearAppCache();;
            // formatFileSize(0) returns "", so success is reported with an empty string rather
            // than a size.
            successCalback.invoke(formatFileSize(0)); //清除后就是0
        } catch (Exception e)
        {
            e.printStackTrace();
            errorCalback.invoke(e.getMessage());
        }
    }

    /**
     * Each getDirSize returns 0 for a null or non-directory argument, so a missing external cache
     * dir adds nothing to the sum.
     */
    private long getCacheSize()
    {
        File cacheFile =getCurrentActivity().getCacheDir();

        File fileFile = getCurrentActivity().getFilesDir();

        File externalFile =_reactContext.getExternalCacheDir();

        return 0 + getDirSize(cacheFile) + getDirSize(fileFile)+getDirSize(externalFile);
    }

    /**
     * Adds each subdirectory's own length() as well as its contents, recursing. For example, a dir
     * holding a 100-byte file and a subdir of length 4096 that holds a 50-byte file yields 100 +
     * 4096 + 50 = 4246. Any exception, such as listFiles returning null, makes that level return 0
     * and drops whatever it had already summed.
     */
    private long getDirSize(File dir)
    {
        if (dir == null)
        {
            return 0;
        }
        if (!dir.isDirectory())
        {
            return 0;
        }
        long dirSize = 0;
        try
        {
            File[] files = dir.listFiles();
            for (File file : files)
            {
                if (file.isFile())
                {
                    dirSize += file.length();
                } else if (file.isDirectory())
                {
                    dirSize += file.length();
                    dirSize += getDirSize(file);
                }
            }
        } catch (Exception e)
        {
            return 0;
        }
        return dirSize;
    }

    /**
     * Uses binary units and the pattern "#.00", which prints two decimals. For example, 1536 gives
     * 1536/1024 = 1.5, shown as "1.50KB", and 500 gives "500.00B". Zero yields an empty string,
     * not "0B".
     */
    public String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if(fileS==0) return "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        }
        else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }
        else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Each folder pass uses the current time as its cutoff, so any entry modified before that
     * moment is deleted; the three directories themselves remain.
     */
    public void clearAppCache()
    {
        _reactContext.deleteDatabase("webview.db");
        _reactContext.deleteDatabase("webview.db-shm");
        _reactContext.deleteDatabase("webview.db-wal");
        _reactContext.deleteDatabase("webviewCache.db");
        _reactContext.deleteDatabase("webviewCache.db-shm");
        _reactContext.deleteDatabase("webviewCache.db-wal");

        clearCacheFolder(getCurrentActivity().getFilesDir(),System.currentTimeMillis());
        clearCacheFolder(getCurrentActivity().getCacheDir(),System.currentTimeMillis());
        clearCacheFolder(_reactContext.getExternalCacheDir(),System.currentTimeMillis());
    }

    /**
     * numDays is compared with lastModified as an epoch-millisecond cutoff. Subdirectories are
     * emptied by the recursive call first, because File.delete cannot remove a non-empty
     * directory. The returned count includes deletions at every depth. An exception stops the scan
     * of that directory but keeps what was already deleted.
     */
    private int clearCacheFolder(File dir,long numDays)
    {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory())
        {
            try
            {
                for (File child:dir.listFiles())
                {
                    //递归删除目录中的子目录下
                    if (child.isDirectory())
                    {
                        deletedFiles += clearCacheFolder(child,numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete())
                        {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    @Override
    public String getName() {
        return "AppCacheManager";
    }
}
