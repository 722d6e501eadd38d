// Plain stand-in for the Umeng push SDK's PushAgent (a push service): registering hands back a
// device token made on this device; delivering a message, the push server's part, is done by
// the JS-side host through deliver(), which shows the handler's notification as the SDK would.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    static final String CHANNEL_ID = "push";
    private static PushAgent sInstance;
    private Context mContext;
    private final String mDeviceToken = UUID.randomUUID().toString().replace("-", "");
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private int mNextId;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) sInstance = new PushAgent(context);
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void register(final UPushRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mDeviceToken);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    /** A message from the push server: the handler builds its notification, which is shown. */
    public void deliver(UMessage message) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = mMessageHandler.getNotification(mContext, message);
        if (notification != null) manager.notify(++mNextId, notification);
    }
}
