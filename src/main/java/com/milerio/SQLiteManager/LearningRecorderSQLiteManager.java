/*
 * Keeps a rolling log of learning sessions in the learning_recorder table and exposes it to React
 * Native through callbacks. saveLearningRecorder counts the rows, removes the smallest id once the
 * count reaches MAX_RECORDER_NUM, then inserts the new row, all under a lock on this instance.
 * getAllLearningRecorders reads every row back as a JSON string, and reset empties the table and
 * its AUTOINCREMENT counter. The static m_manager holds the most recently constructed instance for
 * getInstance.
 */
package com.milerio.SQLiteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearningRecorderSQLiteManager extends BaseSQLiteManager {

    /**
     * Checked before each insert: at 100 rows one row is deleted, then one is added, so saves
     * through this class keep the count at 100.
     */
    private final static int MAX_RECORDER_NUM = 100;

    /**
     * Set by the constructor and null until one instance exists; getInstance casts it unchecked,
     * so a wrong target type fails with ClassCastException where the result is assigned.
     */
    private static BaseSQLiteManager m_manager = null;
    public static <T> T getInstance() {
        return (T)m_manager;
    }

    public LearningRecorderSQLiteManager(ReactApplicationContext reactContext, Context context) {
        super(reactContext, context);
        m_manager = this;
    }

    @Override
    public String getName() {
        return "LearningRecorderSQLiteManager";
    }

    @ReactMethod
    public void getAllLearningRecorders(Callback callback) {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = TABLES.TABLE_NAME_LEARNING_RECORDER.getTableName();
            // Column indexes below follow the create order in TABLES: 0 id, 1 resource_id, 2
            // catalog_id, 3 start_time, 4 end_time.
            cursor = db.rawQuery("select * from " + tableName, null);
            // An empty table yields callback(false) rather than an empty JSON array.
            if (cursor.moveToFirst()) {
                JSONArray jArray = new JSONArray();
                for (int i=0; i<cursor.getCount(); ++i) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The "id" key carries column 1, which is resource_id in the schema, not the
                    // row's own id; client_type is a fixed 3 for every row.
                    map.put("id", cursor.getInt(1));
                    map.put("catalog_id", cursor.getInt(2));
                    map.put("start_time", cursor.getInt(3));
                    map.put("end_time", cursor.getInt(4));
                    map.put("client_type", 3);

                    jArray.put(new JSONObject(map));

                    cursor.moveToNext();
                }

                // The records are sent as one JSON text string, so the JavaScript side has to
                // parse it.
                callback.invoke(true, jArray.toString());
            }
            else {
                if (callback != null) callback.invoke(false);
            }
        }
        catch (Exception e) {
            // Rethrown only without a callback, so that the failure still reaches someone.
            if (callback != null) callback.invoke(false);
            else throw e;
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Both deletes share one transaction; removing the sqlite_sequence entry makes the next
     * AUTOINCREMENT id start again at 1.
     */
    @ReactMethod
    public void reset(Callback callback) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String tableName = TABLES.TABLE_NAME_LEARNING_RECORDER.getTableName();
        try {
            db.beginTransaction();
            db.execSQL("delete from " + tableName);
            db.execSQL("delete from sqlite_sequence where name = '" + tableName + "'");
            db.setTransactionSuccessful();
            if (callback != null) callback.invoke(true);
        }
        catch (Exception e) {
            if (callback != null) callback.invoke(false);
        }
        finally {
            // Without setTransactionSuccessful, ending the transaction rolls back both deletes.
            db.endTransaction();
        }
    }

    @ReactMethod
    public void saveLearningRecorder(ReadableMap readableMap, Callback callback) throws Exception {
        try {
            //取出传递过来的参数
            int resourceId = readableMap.getInt("resource_id");
            int catalogId = readableMap.getInt("catalog_id");
            // Times arrive as JavaScript numbers and are truncated to int, so 12.9 becomes 12 and
            // values above Integer.MAX_VALUE clamp to it.
            int startTime = (int)readableMap.getDouble("start_time");
            int endTime = (int)readableMap.getDouble("end_time");

            int recorderNum;
            // The count, delete and insert run as one step per instance, so two concurrent saves
            // can't both see 99 rows and leave 101.
            synchronized (this) {
                //先取出当前的学习记录条数是否已经>=100条了
                recorderNum = getRecorderNum();
                //如果>=100需要最老的一条记录删除掉
                if (recorderNum >= MAX_RECORDER_NUM) {
                    deleteOldestRecorder();
                }

                insertNewRecorder(resourceId, catalogId, startTime, endTime);
            }

            // Logs the count read before the insert, so at the cap this prints 100.
            Log.d("saveLearningRecorder", String.valueOf(recorderNum));
            if (callback != null) callback.invoke(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.invoke(false);
        }
    }

    /**
     * No id is put, so AUTOINCREMENT assigns the next one, which is larger than any earlier id.
     */
    private void insertNewRecorder(int resourceId, int catalogId, int startTime, int endTime) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = TABLES.TABLE_NAME_LEARNING_RECORDER.getTableName();
            ContentValues contentValues = new ContentValues();
            contentValues.put("resource_id", resourceId);
            contentValues.put("catalog_id", catalogId);
            contentValues.put("start_time", startTime);
            contentValues.put("end_time", endTime);

            db.insert(tableName, null, contentValues);
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * With AUTOINCREMENT ids only growing, min(id) is the oldest row. It runs in its own
     * transaction, so a failure leaves the row in place and the exception reaches
     * saveLearningRecorder.
     */
    private void deleteOldestRecorder() throws Exception {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = TABLES.TABLE_NAME_LEARNING_RECORDER.getTableName();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.rawQuery("select min(id) as id from " + tableName, null);
            int id = 1;
            if (cursor.moveToFirst()) {
                // A move by 0 keeps the cursor on the first row.
                cursor.move(0);
                id = cursor.getInt(0);
            }
            else {
                throw new Exception("数据异常");
            }

            Integer[] args = { id };
            db.execSQL("delete from " + tableName + " where id = ? ", args);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Errors while ending the transaction or closing the cursor are dropped so they can't
            // replace an exception already being thrown.
            try {
                db.endTransaction();
                if (cursor != null) cursor.close();
            }
            catch (Exception e) {
            }
        }
    }

    private int getRecorderNum() {
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String tableName = TABLES.TABLE_NAME_LEARNING_RECORDER.getTableName();
            // count(id) returns a single row, so the 0 default is used only when no row comes
            // back.
            cursor = db.rawQuery("select count(id) as cnt from " + tableName, null);
            int count = 0;
            if (cursor.moveToFirst()) {
                cursor.move(0);

                count = cursor.getInt(0);
            }
            return count;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception ex2) {
                }
            }
        }
    }
}
