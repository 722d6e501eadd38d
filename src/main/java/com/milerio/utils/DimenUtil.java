/*
 * Converts dp and sp values to pixels and reads the screen size. All values come from the display
 * metrics reached through MainApplication.getAppContext(), so they follow the application's
 * resources rather than a particular activity's.
 */
package com.milerio.utils;

import android.util.DisplayMetrics;

import com.milerio.MainApplication;

public class DimenUtil {
    /**
     * dp 转 px
     * @param dpValue dp尺寸
     * @return px尺寸
     */
    public static float dp2px(float dpValue) {
        final float scale = MainApplication.getAppContext().getResources().getDisplayMetrics().density;
        // The 0.5f rounds when the caller casts to int. For example, 10 dp at density 3 returns
        // 30.5, which casts to 30. sp2px adds no such offset.
        return dpValue * scale + 0.5f;
    }

    /**
     * sp 转 px
     * @param spValue sp尺寸
     * @return px尺寸
     */
    public static float sp2px(float spValue) {
        final float fontScale = MainApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = MainApplication.getAppContext().getResources().getDisplayMetrics();
        // Width in pixels for the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = MainApplication.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
