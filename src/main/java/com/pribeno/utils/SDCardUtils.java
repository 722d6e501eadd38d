/*
 * Folder helpers gated on external storage being mounted. createFolder returns false when it is
 * not mounted, true when the path already exists (even as a plain file), and otherwise the result
 * of mkdirs.
 */
package com.pribeno.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SDCardUtils {

    /**
     * 判断路径是否存在以及如果不存在就创建文件夹
     *
     * @param filePath 文件夹路径
     */
    public static boolean createFolder(String filePath) throws IOException {
        if (!isSDCardMounted()) {
            return false;
        }
        File folderFile = new File(filePath);
        if (!folderFile.exists()) {
            return folderFile.mkdirs();
        }
        return true;
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isSDCardMounted() {
        // A read-only mount reports a different state from MEDIA_MOUNTED, so it counts as not
        // mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
