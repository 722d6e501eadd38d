// Plain stand-in for the Umeng push SDK's notification click handler (a push service): the
// handler the app sets for clicks on its push notifications.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage message) {
    }
}
