/*
 * Wraps one ImageView, inflated from a layout into this LinearLayout, and fills it either with a
 * local drawable or with a blurred, center-cropped image loaded by Glide.
 */
package com.milerio.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milerio.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageCapInsets extends LinearLayout {

    private Context context;
    private ImageView image_c;

    public ImageCapInsets(Context context) {
        super(context);
        this.context = context;
        // Inflating with this as root attaches the layout's views here, so findViewById on the
        // next line can find image_c.
        inflate(context, R.layout.view_imagecapinsets, this);
        image_c = (ImageView) findViewById(R.id.image_c);
    }

    /**
     * 设置背景图片
     *
     */
    public void setBg(int res) {
        image_c.setImageResource(res);
    }
    /**
     * 加高斯模糊图片
     *
     */
    public void setBg1(String res) {
        Glide.with(context)
                .load(res)
                .bitmapTransform(new BlurTransformation(context,25), new CenterCrop(context))
                .into(image_c);
    }
}
