/*
 * React Native module that predicts how a text wraps before it is drawn. The font size is
 * converted from sp and the width from dp into pixels. The text is laid out with StaticLayout at
 * that pixel width. The callback receives the line count and the layout's pixel height converted
 * back to dp.
 */
package com.milerio;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.milerio.utils.DensityUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * How many lines a text takes, and how high it is, at a font size and width given in dp.
 */
public class TextViewMeasureManager extends ReactContextBaseJavaModule {
    public TextViewMeasureManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module under this name in NativeModules.
        return "TextViewMeasureManager";
    }

    /** params: text, fontSize, width; answers lineCount and height (dp). */
    @ReactMethod
    public void measure(ReadableMap params, Callback callback) {
        ReactApplicationContext context = getReactApplicationContext();
        // The text key must be present, because text.length() is called on it below.
        String text = params.getString("text");
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // The sp unit includes the system font scale, so a fontSize of 14 at scale 1.3 on a
        // density-2 screen measures at 14*1.3*2 = 36.4 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                (float) params.getDouble("fontSize"), context.getResources().getDisplayMetrics()));
        // This pixel width is where StaticLayout breaks lines.
        int width = DensityUtil.dip2px(context, (float) params.getDouble("width"));
        // The whole string, from 0 to its length, is laid out left-aligned, with the Builder's
        // defaults for spacing and padding.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        WritableMap map = Arguments.createMap();
        map.putInt("lineCount", layout.getLineCount());
        // getHeight is in pixels, so it is turned back to dp to match the units JS sent.
        map.putInt("height", DensityUtil.px2dip(context, layout.getHeight()));
        callback.invoke(map);
    }
}
