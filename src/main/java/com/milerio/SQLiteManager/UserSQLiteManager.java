/*
 * Stores the signed-in user as the single row id 1 of the user table and stores a device token in
 * preferences. updateUserInfo replaces the row by deleting and reinserting it, getUserInfo reads
 * it back as a map for native callers, and updateLastTime stamps it with the current time. The
 * static m_manager holds the last constructed instance for getInstance.
 */
package com.milerio.SQLiteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milerio.utils.PreferenceUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserSQLiteManager extends BaseSQLiteManager {

    /**
     * Null until constructed; getInstance casts it to whatever type the caller assigns.
     */
    private static BaseSQLiteManager m_manager = null;
    public static <T> T getInstance() {
        return (T)m_manager;
    }

    public UserSQLiteManager(ReactApplicationContext reactContext, Context context) {
        super(reactContext, context);
        m_manager = this;
    }

    @Override
    public String getName() {
        return "UserSQLiteManager";
    }

    @ReactMethod
    public void deleteUserInfo(Callback callback) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes only row 1; an empty table still reports true.
            String sql = "delete from " + TABLES.TABLE_NAME_USER.getTableName() + " where id = 1";
            db.execSQL(sql);
            if (callback != null) callback.invoke(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.invoke(false);
        }
    }

    @ReactMethod
    public void updateUserInfo(ReadableMap readableMap, Callback callback) {
        try {
            if (readableMap == null) {
                if (callback != null) {
                    callback.invoke(false);
                }
                return;
            }

            // Delete and insert are not in one transaction: deleteUserInfo swallows its own
            // errors, and if the insert then fails the user row is gone.
            deleteUserInfo(null);
            insertUserInfo(readableMap);
            if (callback != null) callback.invoke(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.invoke(false);
        }
    }

    @ReactMethod
    public void insertDevToken(ReadableMap readableMap) {
        if (readableMap == null) {
            return;
        }

        try {
            String devToken = readableMap.getString("devToken");
            // The module's own context is passed to PreferenceUtils, so the token is kept while no
            // activity is in front. Any failure here is swallowed and nothing is reported back.
            PreferenceUtils.setPrefString(m_context, "devToken", devToken);
            Log.i("native\u00a0header", "insert devToken");
        }
        catch (Exception error) {
        }
    }

    /**
     * Always writes id 1, which only succeeds because updateUserInfo deleted that row first;
     * last_time starts empty until updateLastTime runs.
     */
    private void insertUserInfo(ReadableMap readableMap) {
        String openid = readableMap.getString("openid");
        String code = readableMap.getString("code");

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = TABLES.TABLE_NAME_USER.getTableName();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", 1);
            contentValues.put("openid", openid);
            contentValues.put("code", code);
            contentValues.put("last_time", "");

            db.insert(tableName, null, contentValues);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns null when the table is empty. Columns 1 to 3 map to openid, code and last_time in
     * the TABLES order; failures are logged and rethrown.
     */
    public Map<String, Object> getUserInfo() {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(TABLES.TABLE_NAME_USER.getTableName(), null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                String openid = null;
                String code = null;
                long last_time = 0;
                // Already true once moveToFirst succeeds, and move(0) keeps the first row.
                if (cursor.getCount() > 0) {
                    cursor.move(0);
                    openid = cursor.getString(1);
                    code = cursor.getString(2);
                    last_time = cursor.getLong(3);
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("openid", openid);
                map.put("code", code);
                map.put("last_time", last_time);
                return map;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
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

        return null;
    }

    /**
     * 更新最后一次使用的时间
     */
    public void updateLastTime() {
        // Milliseconds since the epoch; the update reaches only row 1 and changes nothing if it is
        // missing.
        long now = new Date().getTime();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = " update " + TABLES.TABLE_NAME_USER.getTableName() + " set last_time = " + now + " where id = 1";
            db.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
