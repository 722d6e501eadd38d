package com.milerio.PolyvVod.cast;

import android.content.Context;

/**
 * The app's one screen-casting manager. init takes the cast service's app id and secret and must
 * come before getInstance.
 */
public class PolyvScreencastManager {
    private static String sAppId;
    private static String sAppSecret;
    private static PolyvScreencastManager sInstance;
    private final Context mContext;

    private PolyvScreencastManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void init(String appId, String appSecret) {
        sAppId = appId;
        sAppSecret = appSecret;
    }

    public static synchronized PolyvScreencastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PolyvScreencastManager(context);
        }
        return sInstance;
    }
}
