/*
 * Serializable holder with public mutable fields. The scans fill it either as a folder entry
 * (sample image path and id, folder name, image count) or as a single image carrying its selection
 * index.
 */
package com.pribeno.bean;

import java.io.Serializable;

public class ImageFolderBean implements Serializable {
    private static final long serialVersionUID = 6645873496414509455L;
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件id
     */
    public int _id;
    /**
     * 文件夹名称
     */
    public String fileName;
    /**
     * 缩略图路径
     */
    public String thumbnailsPath;
    /**
     * 文件夹下的图片数量
     */
    public int pisNum = 0;
    /**
     * 选择一个图片的position
     */
    public int position;
    /**
     * 选择的图片的索引
     */
    public int selectPosition;
}
