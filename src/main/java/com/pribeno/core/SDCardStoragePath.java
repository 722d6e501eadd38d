/*
 * Path constants computed once, at class load, from the external storage root: an imageSelect
 * folder and its ImgCache subfolder.
 */
package com.pribeno.core;

import android.os.Environment;

public class SDCardStoragePath {
    private static final String DEFAULT_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 默认加载图片的地址
     */
    public static final String DEFAULT_FOLDER_PATH = DEFAULT_ROOT + "/imageSelect";
    /**
     * 相册所有图片缓存的地址
     */
    public static final String DEFAULT_IMAGE_CACHE_PATH = DEFAULT_FOLDER_PATH + "/ImgCache";
}
