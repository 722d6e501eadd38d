/*
 * Tells JavaScript when the soft keyboard opens or closes by watching the window's visible height
 * on every layout pass. A change of more than 200 px is sent as a "keyBoardShow" or
 * "keyBoardDismiss" device event carrying the change in dp. setOnKeyboardChangeListener attaches
 * the listener to the decor view and records the starting height, and
 * removeOnKeyboardChangeListener detaches it. The module also reports the SDK level and copies
 * text to the clipboard.
 */
package com.milerio;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.milerio.utils.DensityUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class KeyBoardManager extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    /**
     * The last accepted visible height in pixels; 0 means no baseline has been recorded yet.
     */
    private int rootViewVisibleHeight;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public KeyBoardManager(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @Override
    public String getName() {
        return "KeyBoardManager";
    }

    @ReactMethod
    public void setOnKeyboardChangeListener(){
        // The listener is attached only once while mOnGlobalLayoutListener is non-null, and
        // rootView stays the view it is attached to, so that removing it reaches that view.
        if (mOnGlobalLayoutListener == null ) {
            // This needs a current activity; the decor view spans the whole window, so its visible
            // frame shrinks when the keyboard covers part of it.
            rootView = getCurrentActivity().getWindow().getDecorView();
            mOnGlobalLayoutListener =new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.i("keyboard", "onGlobalLayout");
                    Rect displayFrame = new Rect();
                    //获取屏幕可视区域大小
                    rootView.getWindowVisibleDisplayFrame(displayFrame);
                    int height = displayFrame.height();
                    System.out.println(height + "");
                    // Without a baseline, the first layout pass only records the height.
                    if (rootViewVisibleHeight == 0) {
                        rootViewVisibleHeight = height;
                        return;
                    }
                    //可视区没有变化不做操作
                    if (rootViewVisibleHeight == height) {
                        return;
                    }
                    // A drop of more than 200 px counts as the keyboard opening. For example, 2000
                    // falling to 1200 emits 800 px converted to dp, and 1200 becomes the new
                    // baseline. Changes of 200 px or less leave the baseline unchanged, so small
                    // shifts add up until they pass the threshold.
                    if (rootViewVisibleHeight - height > 200) {
                        WritableMap params = Arguments.createMap();
                        params.putInt("height", DensityUtil.px2dip(reactContext, rootViewVisibleHeight - height));
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("keyBoardShow", params);
                        rootViewVisibleHeight = height;
                        return;
                    }
                    // A rise of more than 200 px against the baseline counts as the keyboard
                    // closing, and the baseline moves up to the new height.
                    if (height - rootViewVisibleHeight > 200) {
                        WritableMap params = Arguments.createMap();
                        params.putInt("height", DensityUtil.px2dip(reactContext, height - rootViewVisibleHeight));
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("keyBoardDismiss", params);
                        rootViewVisibleHeight = height;
                        return;
                    }
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

            Rect rect =new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // Taking the baseline right away means the first layout callback compares against it
            // instead of merely recording it.
            rootViewVisibleHeight = rect.height();

            Log.i("keyboard", "setListener");
        }
    }

    @ReactMethod
    public void removeOnKeyboardChangeListener(){
        if(rootView !=null && mOnGlobalLayoutListener != null ) {
            // Clearing the listener lets a later setOnKeyboardChangeListener call attach a fresh
            // one to the decor view current at that time.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener =null;
        }
    }

    @ReactMethod
    public void getAndroidSdkVer(Callback callBack) {
        // The callback receives the SDK level as an integer, such as 29 on Android 10.
        callBack.invoke(Build.VERSION.SDK_INT);
    }

    @ReactMethod
    public void copyText(String text, Callback callBack) {
        ClipboardManager cm = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        // The callback is invoked with no arguments once the text is on the clipboard.
        callBack.invoke();
    }
}
