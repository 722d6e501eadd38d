package com.pribeno.core;

import com.pribeno.bean.ImageFolderBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The images picked so far in the album, shared by the picker screens.
 */
public class ImageSelectObservable extends Observable {
    private static final ImageSelectObservable sInstance = new ImageSelectObservable();
    private final List<ImageFolderBean> mSelectImages = new ArrayList<>();

    public static ImageSelectObservable getInstance() {
        return sInstance;
    }

    public List<ImageFolderBean> getSelectImages() {
        return mSelectImages;
    }
}
