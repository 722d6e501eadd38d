/*
 * React Native module that reads a QR code from an image file on disk. The file is decoded into a
 * Bitmap and its ARGB pixels are copied into an array. The pixels then pass through ZXing's
 * luminance source and hybrid binarizer to a QR reader. The JS promise is settled exactly once,
 * either with the decoded text or with a rejection.
 */
package com.milerio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads the QR code in an image file.
 */
public class ScanCodeManager extends ReactContextBaseJavaModule {
    public ScanCodeManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module under this name in NativeModules, so renaming it breaks callers.
        return "ScanCodeManager";
    }

    /** Resolves the code's text; rejects when the file is no image or holds no QR code. */
    @ReactMethod
    public void scanImage(String path, Promise promise) {
        // decodeFile answers null for a missing, unreadable or non-image file, so that case is
        // rejected before any pixel work.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            promise.reject("-1", "图片无法读取");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel; a 1000x1000 image needs 1,000,000 ints, about 4 MB.
        int[] pixels = new int[width * height];
        // A stride equal to the width packs the rows back to back, which is the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            promise.resolve(new QRCodeReader().decode(binaryBitmap).getText());
        } catch (Exception e) {
            promise.reject("-1", "未识别到二维码");
        }
    }
}
