/*
 * Keeps one download-state row per vid in the download_status table and exposes it to JavaScript.
 * States travel as the strings none, ready, doing, done, failed and pause, and are stored as the
 * integers 0 to 5 through getStatusInt and getStatusStr. updateStatus upserts by asking getStatus
 * first and then calling insertStatus or the private update. getOneStatus reads one vid, and
 * getAllStatus folds many vids into one summary state. Failures reach JavaScript as false or
 * succ:false rather than as rejections.
 */
package com.milerio.SQLiteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadStatusSQLiteManager extends BaseSQLiteManager {

    /**
     * Returns the last constructed instance, or null; the cast to T is unchecked.
     */
    public static <T> T getInstance() {
        BaseSQLiteManager manager = m_manager;
        if (manager==null)
            return null;
        return (T) manager;
    }

    private static BaseSQLiteManager m_manager;

    public DownloadStatusSQLiteManager(ReactApplicationContext reactContext, Context mContext) {
        super(reactContext, mContext);
        setSingletonInstance();
    }

    /**
     * Each new instance replaces the previous one as the value that getInstance returns.
     */
    private void setSingletonInstance() {
        m_manager=this;
    }

    @Override
    public String getName() {
        return "DownloadStatusSQLiteManager";
    }


    /**
     * A read-then-write upsert: with no row for vid it inserts, otherwise it updates. Passing a
     * null callback makes insertStatus rethrow, so a failure on either path ends in
     * callback(false).
     */
    @ReactMethod
    public void updateStatus(ReadableMap readableMap, Callback callback) {

        try {

            // Throws when more than one row exists for vid, which also leads to callback(false).
            Map<String, Object> statusAndSizeMap=getStatus(readableMap.getString("vid"));
            if(null==statusAndSizeMap){
                insertStatus(readableMap,null);
            }else{
                // Calls the private one-argument overload, which reads size as a number.
                updateStatus(readableMap);
            }
            if(callback != null)
                callback.invoke(true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null)
                callback.invoke(false);
            return;
        }
    }

    @ReactMethod
    public void deleteStatus(ReadableMap readableMap, Promise promise) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();

            // Resolves true even when no row matched, since deleting nothing is not an error. Any
            // exception resolves false instead of rejecting.
            String strRawSql = "delete from " + TABLES.TABLE_NAME_DOWNLOAD_STATUS.getTableName()
                    + " where vid = ? ";

            String[] arrSelectArgs = {readableMap.getString("vid")};
            db.execSQL(strRawSql,arrSelectArgs);

            if (promise!=null)
                promise.resolve(true);

        } catch (Exception e) {
            if (promise!=null)
                promise.resolve(false);
        }
    }

    @ReactMethod
    public void insertStatus(ReadableMap readableMap, Callback callback) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();
            // An unknown status string maps to 0. A null download_status throws a
            // NullPointerException in the switch.
            int status = getStatusInt(readableMap.getString("download_status"));
            String vid = readableMap.getString("vid");
            // size is optional here; a number is stored as its decimal string, as updateStatus does.
            String size = !readableMap.hasKey("size") ? null : readableMap.getType("size") == ReadableType.Number
                    ? String.valueOf(readableMap.getInt("size")) : readableMap.getString("size");
            ContentValues values = new ContentValues();
            values.put("vid", vid);
            values.put("download_status", status);
            values.put("size", size);
            // A failure, such as a duplicate vid, throws and the callback gets false.
            db.insertOrThrow(TABLES.TABLE_NAME_DOWNLOAD_STATUS.getTableName(), null, values);
            if (callback!=null)
                callback.invoke(true);
        } catch (Exception e) {
            // Rethrown only without a callback, so that updateStatus sees the error.
            if (callback!=null)
                callback.invoke(false);
            else
                throw e;
        }
    }

    /**
     * Writes only download_status when the map has no size key, otherwise both columns. A vid with
     * no row changes nothing and raises no error.
     */
    private void updateStatus(ReadableMap readableMap) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();
            int status = getStatusInt(readableMap.getString("download_status"));
            String vid = readableMap.getString("vid");
            String size = null;
            if(readableMap.hasKey("size")){
                int fileSize =  readableMap.getInt("size");
                 size = String.valueOf(fileSize);
            }

            StringBuilder sbSql=new StringBuilder();
            List<Object> arrSelectArgs = new ArrayList();
            // Each argument list is built in the same order as the ? placeholders of the statement
            // chosen.
            if(size==null){
                arrSelectArgs.add(status);
                arrSelectArgs.add(vid);
                sbSql.append(" update ");
                sbSql.append(TABLES.TABLE_NAME_DOWNLOAD_STATUS.getTableName());
                sbSql.append(" set download_status = ? " );
                sbSql.append(" where vid = ? " );
            }else{
                arrSelectArgs.add(status);
                arrSelectArgs.add(size);
                arrSelectArgs.add(vid);
                sbSql.append(" update ");
                sbSql.append(TABLES.TABLE_NAME_DOWNLOAD_STATUS.getTableName());
                sbSql.append(" set download_status = ? ," );
                sbSql.append("     size = ? ");
                sbSql.append(" where vid = ? " );
            }
            // vid, size and status are passed as bind arguments, not spliced into the SQL text.
            db.execSQL(sbSql.toString(), arrSelectArgs.toArray());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * For a vid with no row, getStatus returns null, so the map lookup throws and the promise
     * resolves succ:false, just as it does for a database error.
     */
    @ReactMethod
    public void getOneStatus(ReadableMap readableMap, Promise promise) {
        try {
            Map<String, Object> statusAndSizeMap=getStatus(readableMap.getString("vid"));
            // Turns the stored integer back into its string; for example, 2 becomes "doing".
            String status=getStatusStr(Integer.parseInt(String.valueOf(statusAndSizeMap.get("download_status"))));
            if(promise!=null){
                WritableMap params = Arguments.createMap();
                params.putBoolean("succ",true);
                params.putString("status",status);
                // size comes back as the stored text, or null if none was ever written.
                params.putString("size",(String)statusAndSizeMap.get("size"));
                promise.resolve(params);
            }
        } catch (Exception e) {
            if(promise!=null){
                WritableMap params = Arguments.createMap();
                params.putBoolean("succ",false);
                promise.resolve(params);
            }
        }
    }

    /**
     * Returns null when vid has no row and throws when it has more than one. Otherwise it returns
     * a map of download_status (an Integer) and size (a String or null). A null vid is searched as
     * the empty string.
     */
    private Map<String,Object> getStatus(String vid) throws Exception {
        Cursor cursor = null;
        try {
            int status=0;
            String size;
            Map<String,Object> statusAndSize;
            vid=vid==null?"":vid;
            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getReadableDatabase();
            String strRawSql = "select download_status, size from "
                    + TABLES.TABLE_NAME_DOWNLOAD_STATUS.getTableName()
                    + " where vid = ? ";
            String[] arrSelectArgs = {vid};
            cursor = db.rawQuery(strRawSql, arrSelectArgs);
            int count = cursor.getCount();
            if (count == 0)
                return null;

            if(!cursor.moveToFirst())
                throw new Exception("数据异常");

            if (count != 1)
                throw new Exception("下载状态数据异常，只能有一条数据。");

            // move(0) leaves the cursor where it is, because moveToFirst already put it on the
            // row. Columns 0 and 1 follow the order of the select.
            cursor.move(0);
            status=cursor.getInt(0);
            size=cursor.getString(1);
            statusAndSize=new HashMap<>();
            statusAndSize.put("download_status",status);
            statusAndSize.put("size",size);
            return statusAndSize;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The cursor is closed on every path, including the early null return.
            try {
                if (null != cursor)
                    cursor.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sums up several vids as one state plus done_num, the count of vids whose stored status is 3.
     */
    @ReactMethod
    public void getAllStatus(ReadableMap readableMap,Promise promise) {
        ReadableArray arrVid=readableMap.getArray("vids");
        // With no vids the result is succ:false and carries no done_num.
        if(arrVid==null || arrVid.size()==0){
            if(promise!=null){
                WritableMap params = Arguments.createMap();
                params.putBoolean("succ",false);
                promise.resolve(params);
            }
            return;
        }
        Map<String,Object> statusAndSizeMap = null;
        String vid;
        int rawStatus;
        int done_num=0;
        try {
            // Despite their names, every flag except isAllDone turns true as soon as any single
            // vid has that state. isAllDone stays true only while every vid has status 3 or an
            // unlisted number.
            boolean isAllDone=true;
            boolean isAllFailed=false;
            boolean isAllDownloading=false;
            boolean isAllPause=false;
            boolean isAllReady=false;
            for(int i=0;i<arrVid.size();i++){
                statusAndSizeMap = null;
                try {
                    vid=arrVid.getString(i);
                    // A lookup error for one vid, such as duplicate rows, is swallowed, and that
                    // vid counts as having no row.
                    statusAndSizeMap = getStatus(vid);
                }catch (Exception e){}
                // A vid without a row was never downloaded: it clears isAllDone like status 0.
                if(statusAndSizeMap==null) {
                    isAllDone=false;
                    continue;
                }

                // The stored value is an Integer from cursor.getInt, so this parse cannot fail for
                // a found row.
                rawStatus=Integer.parseInt(String.valueOf(statusAndSizeMap.get("download_status")));

                if(rawStatus==1){
                    isAllDone=false;
                    isAllReady=true;
                    continue;
                }
                if(rawStatus==2) {
                    isAllDone=false;
                    isAllDownloading=true;
                    continue;
                }
                if(rawStatus==0) {
                    isAllDone=false;
                    continue;
                }
                if(rawStatus==4)  {
                    isAllDone=false;
                    isAllFailed=true;
                    continue;
                }
                if(rawStatus==5)  {
                    isAllDone=false;
                    isAllPause=true;
                    continue;
                }
                // Only status 3 leaves isAllDone unchanged. A value outside 0 to 5 matches no
                // branch, which also leaves isAllDone unchanged but adds nothing to done_num.
                if(rawStatus==3)  {
                    done_num++;
                    continue;
                }
            }

            // When the vids disagree, the priority is done, failed, downloading, ready, pause,
            // none. For example, statuses 3, 2 and 4 give "failed" with done_num 1, and 3 and 3
            // give "done" with done_num 2. Vids with only status 0 or no rows give "none".
            if (isAllDone){
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    resultWm.putString("status","done");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            } else if (isAllFailed) {
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    resultWm.putString("status","failed");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            } else if (isAllDownloading) {
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    // The summary reports "downloading", whereas getStatusStr names the same
                    // stored value 2 "doing".
                    resultWm.putString("status","downloading");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            } else if (isAllReady) {
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    resultWm.putString("status","ready");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            } else if (isAllPause) {
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    resultWm.putString("status","pause");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            } else {
                if(promise!=null){
                    WritableMap resultWm=Arguments.createMap();
                    resultWm.putBoolean("succ",true);
                    resultWm.putString("status","none");
                    resultWm.putInt("done_num",done_num);
                    promise.resolve(resultWm);
                }
            }
        } catch (Exception e) {
             // Any exception in the summary steps resolves succ:false with the done_num counted so
             // far, instead of rejecting.
             if(promise!=null){
                 WritableMap params = Arguments.createMap();
                 params.putBoolean("succ", false);
                 params.putInt("done_num",done_num);
                 promise.resolve(params);
             }
        }
    }

    /**
     * Maps the JavaScript state names to the stored integers. Any other string, including
     * summary-only names such as "downloading", is stored as 0.
     */
    private int getStatusInt(String status){
        int num=0;
        switch (status) {
            case "none": {
                num=0;
                break;
            }
            case "ready": {
                num=1;
                break;
            }
            case "doing": {
                num=2;
                break;
            }
            case "done": {
                num=3;
                break;
            }
            case "failed": {
                num=4;
                break;
            }
            case "pause": {
                num=5;
                break;
            }
            default: {
                num=0;
                break;
            }
        }
        return num;
    }

    /**
     * The inverse of getStatusInt; 0 and any value outside 0 to 5 both come back as "none".
     */
    private String getStatusStr(int status){
        String s="";
        switch (status) {
            case 0:
                s="none";
                break;
            case 1:
                s="ready";
                break;
            case 2:
                s="doing";
                break;
            case 3:
                s="done";
                break;
            case 4:
                s="failed";
                break;
            case 5:
                s="pause";
                break;
            default:
                s="none";
                break;
        }
        return s;
    }
}
