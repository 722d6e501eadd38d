/*
 * Image-loading listener that fades an image in over 500 ms only the first time its URI finishes
 * loading. Shown URIs are kept in a synchronized list, so later loads of the same URI appear
 * without animation until clearDisplayedImages resets that memory.
 */
package com.pribeno.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义图片加载监听类
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    /**
     * 图片首次显示时的淡入动画效果
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap neither animates nor records the URI, so a later successful load of it
        // still fades in.
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            // contains is a linear scan, and the list keeps growing until it is cleared.
            if (!displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    /**
     * 清除已显示图片的记录
     */
    public void clearDisplayedImages() {
        displayedImages.clear();
    }
}
