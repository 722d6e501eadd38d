package com.milerio.PolyvVod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The colour the system gives notification titles, so a custom notification's title reads on
 * the system's notification background.
 */
public class NotificationColor {
    private final Context mContext;
    private int mTitleColor = Color.BLACK;

    private NotificationColor(Context context) {
        mContext = context;
    }

    public static NotificationColor AutomationUse(Context context) {
        return new NotificationColor(context);
    }

    /** Reads the title colour from the system's notification title style. */
    public NotificationColor byAutomation() {
        TypedArray array = mContext.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title,
                new int[]{android.R.attr.textColor});
        mTitleColor = array.getColor(0, Color.BLACK);
        array.recycle();
        return this;
    }

    public int getTitlecolor() {
        return mTitleColor;
    }
}
