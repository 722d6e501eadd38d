// Plain stand-in for the Umeng common SDK (an analytics and push service): it only remembers
// whether it was pre-initialised and initialised.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean sPreInitialized;
    private static boolean sInitialized;

    public static void preInit(Context context, String appKey, String channel) {
        sPreInitialized = true;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sInitialized = true;
    }

    public static boolean isPreInitialized() {
        return sPreInitialized;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
