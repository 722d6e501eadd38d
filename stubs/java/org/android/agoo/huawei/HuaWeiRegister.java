// Plain stand-in for the Huawei push channel registrar of the Umeng push SDK (a push service): the
// vendor channel is the push server's part, so registering does nothing here.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
