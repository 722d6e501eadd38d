/*
 * Keeps one notification counter in row id 1 of the notification table. Native code raises it
 * through addNotificationNum, and JavaScript lowers it through minusNotificationNum, which never
 * goes below zero, or zeroes it with clear. Every update targets id 1 and none of these methods
 * inserts that row, so without it the updates change nothing.
 */
package com.milerio.SQLiteManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class NotificationSQLiteManager extends BaseSQLiteManager {

    /**
     * Last constructed instance; getInstance casts it unchecked and returns null before
     * construction.
     */
    private static BaseSQLiteManager m_manager = null;
    public static <T> T getInstance() {
        return (T)m_manager;
    }

    public NotificationSQLiteManager(ReactApplicationContext reactContext, Context context) {
        super(reactContext, context);

        m_manager = this;
    }

    /**
     * 对当前的notification量进行相加
     * @param num
     */
    public void addNotificationNum(int num) {
        // Zero is skipped; a negative num is added as is, which lowers the counter with no floor
        // at zero.
        if (num == 0)
            return;

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The int is concatenated into the SQL, so only its digits and sign enter the
            // statement.
            String sql = " update " + TABLES.TABLE_NAME_NOTIFICATION.getTableName() + " set notification_num = notification_num + " + num + " where id = 1";
            db.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对当前的notification量进行相减，默认减去1
     * @param readableMap
     * @param callback
     */
    @ReactMethod
    public void minusNotificationNum(ReadableMap readableMap, Callback callback) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String selectSql = "select * from " + TABLES.TABLE_NAME_NOTIFICATION.getTableName() + " where id = ?";
            String[] selectArgs = { "1" };

            String updateSql;
            cursor = db.rawQuery(selectSql, selectArgs);
            if (cursor.moveToFirst()) {
                int notificationNum = 0;
                // id is the primary key, so at most one row matches; column 1 is notification_num.
                for(int i=0; i<cursor.getCount(); ++i) {
                    notificationNum = cursor.getInt(1);
                    cursor.moveToNext();
                }
                // A zero counter, or no row 1, returns without invoking the callback.
                if (notificationNum == 0)
                    return;

                int minusNum = 1;
                // Defaults to subtracting 1 when no map is passed; a map must carry
                // notification_num.
                if (readableMap != null)
                    minusNum = readableMap.getInt("notification_num");
                // Clamps at zero: 3 minus 5 stores 0, while 5 minus 2 stores 3.
                if (notificationNum - minusNum <= 0)
                    updateSql = " update " + TABLES.TABLE_NAME_NOTIFICATION.getTableName() + " set notification_num = 0  where id = 1";
                else
                    updateSql = " update " + TABLES.TABLE_NAME_NOTIFICATION.getTableName() + " set notification_num = notification_num - " + minusNum + " where id = 1";
                db.execSQL(updateSql);

                if (callback != null) callback.invoke(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.invoke(false);
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * 重置、清空
     * @param callback
     */
    @ReactMethod
    public void clear(Callback callback) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Only row 1 is reset; a missing row still reports true.
            String sql = " update " + TABLES.TABLE_NAME_NOTIFICATION.getTableName() + " set notification_num = 0  where id = 1";
            db.execSQL(sql);
            if (callback != null) callback.invoke(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.invoke(false);
        }
    }

    @Override
    public String getName() {
        return "NotificationSQLiteManager";
    }
}
