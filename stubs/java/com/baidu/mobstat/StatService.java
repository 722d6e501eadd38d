// Plain stand-in for Baidu's statistics SDK (an analytics service): it keeps whether it may
// collect and whether page tracing is on.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean sAuthorized;
    private static boolean sTracing;

    public static void init(Context context, String appKey, String channel) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
        sAuthorized = authorized;
    }

    public static void autoTrace(Context context) {
        sTracing = sAuthorized;
    }

    public static boolean isAuthorized() {
        return sAuthorized;
    }

    public static boolean isTracing() {
        return sTracing;
    }
}
