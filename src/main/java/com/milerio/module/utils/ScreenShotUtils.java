package com.milerio.module.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures of views, kept in the phone's gallery.
 */
public class ScreenShotUtils {
    /** True when the app may write to storage; otherwise asks for it (code 2) and answers false. */
    public static boolean permissionsCheck(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        return false;
    }

    /** The view as it shows now. */
    public static Bitmap getNormalView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The height of all the scroll view's content, whose background becomes that colour. */
    public static int getScrollViewHeight(ScrollView scrollView, String color) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor(color));
        }
        return height;
    }

    /** The scroll view's whole content, that high, as one picture. */
    public static Bitmap getBitmapByView(ScrollView scrollView, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            scrollView.getChildAt(i).draw(canvas);
        }
        return bitmap;
    }

    /**
     * Writes the picture to the Pictures folder and adds that file to the gallery; with scanFile the
     * media scanner is told too. Answers the message for the user, "" when it failed.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap, boolean scanFile) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) return "";
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return "";
            }
            // the gallery lists this file itself, not a copy of it
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (scanFile) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return "图片已保存至相册";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
