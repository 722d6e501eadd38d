// Plain stand-in for Baidu's statistics SDK (an analytics service): it collects nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void init(Context context, String appKey, String channel) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void autoTrace(Context context) {
    }
}
