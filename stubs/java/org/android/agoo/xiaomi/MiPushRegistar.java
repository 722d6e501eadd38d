// Plain stand-in for the Xiaomi push channel registrar of the Umeng push SDK (a push service): the
// vendor channel is the push server's part, so registering does nothing here.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean international) {
    }
}
