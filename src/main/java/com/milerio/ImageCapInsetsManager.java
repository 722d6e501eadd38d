package com.milerio;

import com.milerio.utils.ImageCapInsets;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * An image backdrop: "bg" names a drawable of the app, "bg1" an image URL or path shown blurred.
 */
public class ImageCapInsetsManager extends SimpleViewManager<ImageCapInsets> {
    @Override
    public String getName() {
        return "ImageCapInsetsManager";
    }

    @Override
    protected ImageCapInsets createViewInstance(ThemedReactContext reactContext) {
        return new ImageCapInsets(reactContext);
    }

    @ReactProp(name = "bg")
    public void setBg(ImageCapInsets view, String name) {
        view.setBg(view.getResources().getIdentifier(name, "drawable", view.getContext().getPackageName()));
    }

    @ReactProp(name = "bg1")
    public void setBg1(ImageCapInsets view, String url) {
        view.setBg1(url);
    }
}
