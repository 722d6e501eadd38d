/*
 * Supplies a React Native image view that shows a locally stored advert picture. Each new view
 * reads a file path saved under the img_url preference and loads it through Glide. Dropping a view
 * clears Glide's memory cache, using the context kept from view creation.
 */
package com.milerio.widget;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.milerio.utils.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.io.File;

public class AdverViewManager extends SimpleViewManager<ImageView> {
    private final String TAG = "AdverViewManager";
    private ThemedReactContext mContext;
    /*创建对象*/
    @Override
    protected ImageView createViewInstance(ThemedReactContext reactContext) {
        Log.i("AdverCache","创建广告view");
        mContext = reactContext;
        ImageView view = new ImageView(reactContext);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // An empty default means no path was saved, so the view stays blank instead of loading a
        // file.
        String imgurl = PreferenceUtils.getPrefString(mContext,"img_url","");
        if(!TextUtils.isEmpty(imgurl)){
            File file = new File(imgurl);
            Glide.with(mContext).load(file).into(view);
        }
        return view;
    }

    /*释放对象*/
    @Override
    public void onDropViewInstance(ImageView view) {
        super.onDropViewInstance(view);  //调用父类方法
        Glide.get(mContext).clearMemory();
        Log.i("AdverCache","销毁广告view");
    }

    /*为Js的使用提供名称*/
    @Override
    public String getName() {
        return TAG;
    }
}
