// Plain stand-in for the Meizu push channel registrar of the Umeng push SDK (a push service): the
// vendor channel is the push server's part, so registering does nothing here.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
