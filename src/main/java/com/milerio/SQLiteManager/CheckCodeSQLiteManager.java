/*
 * Connects a local check_code SQLite table to JavaScript through React Native. insertAll and
 * insert write rows, query resolves the stored info JSON of the rows valid right now, and delete
 * empties the table. Each method opens the database through the DatabaseHelper singleton with the
 * inherited m_context. Dates are turned into local-midnight epoch milliseconds so that query can
 * compare whole days.
 */
package com.milerio.SQLiteManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.milerio.module.convert.JsonConvert;
import com.milerio.module.entity.CodeEntity;
import com.milerio.utils.JsonUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckCodeSQLiteManager extends BaseSQLiteManager {

  /**
   * Returns the most recently constructed manager, or null before any construction. The cast to T
   * is unchecked, so asking for the wrong type fails only where the result is used.
   */
  public static <T> T getInstance() {
    BaseSQLiteManager manager = m_manager;
    if (manager==null)
      return null;
    return (T) manager;
  }

  /**
   * Static and shared by all instances; the constructor overwrites it each time.
   */
  private static BaseSQLiteManager m_manager;


    public CheckCodeSQLiteManager(ReactApplicationContext reactContext, Context mContext) {
        super(reactContext, mContext);
        setSingletonInstance();
    }

    private void setSingletonInstance() {
        m_manager=this;
    }

    @Override
    public String getName() {
        return "CheckCodeSQLiteManager";
    }

  /**
   * Inserts every entry of a JSON list of check codes; stops at the first invalid entry.
   * @param my_auth auth value stored with each row
   * @param str JSON list of {@link CodeEntity}
   */
  @ReactMethod
  public void insertAll(String my_auth, String str) {

      // No transaction wraps the loop, so rows inserted before a stop or an exception stay in the
      // table.
      try{

          JsonConvert<CodeEntity> jsonConvert=new JsonConvert<CodeEntity>();
          List<CodeEntity> list= jsonConvert.fromJsonList(str, CodeEntity.class);

          SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();
          for (CodeEntity codeEntity:
                  list) {

              // An empty my_auth fails this check on the first entry, so nothing is inserted at
              // all.
              if(!TextUtils.isEmpty(my_auth)
              && null != codeEntity
                      && null != codeEntity.getOfflineInfo()
                      && null != codeEntity.getCodeDetail()
                      ){

                ContentValues values = new ContentValues();
                values.put("my_auth", my_auth);
                values.put("resource_id", codeEntity.getOfflineInfo().getId());
                values.put("check_code", codeEntity.getCodeDetail().getCheckcode());
                values.put("status", codeEntity.getCodeDetail().getStatus());
                // Stored as local midnight of the status date, the same day granularity that query
                // compares against.
                values.put("status_update_time", dateOrLong(codeEntity.getCodeDetail().getStatus_update_time()));
                // The start is cut to local midnight so that query's start_time<=today test
                // accepts codes that begin later today. end_time is kept exact.
                values.put("start_time", toLocalMidnight(codeEntity.getOfflineInfo().getStart_time()));
                values.put("end_time", codeEntity.getOfflineInfo().getEnd_time());
                values.put("info", JsonUtil.toJson(codeEntity));
                db.insert(TABLES.TABLE_NAME_CHECK_CODE.getTableName(), null, values);
              }else{
                return;
              }
          }

      }catch (Exception e){
          e.printStackTrace();
          return;
      }
  }

  /**
   * Reads only the leading yyyy-MM-dd part. SimpleDateFormat.parse(String) stops once the pattern
   * is matched and ignores the rest, so any time and zone after the date do not count. The result
   * is local midnight of that day in epoch milliseconds.
   */
  private long dateOrLong(String strDate) throws ParseException {
    strDate = strDate.replace("Z", " UTC");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date date =sdf.parse(strDate);
    return  date.getTime();
  }
  /**
   * Drops the time of day in the device's default zone by formatting to a day string and parsing
   * it back. For example, an instant at 15:30 local time comes back 55,800,000 ms earlier, at
   * 00:00 of the same local day.
   */
  private long toLocalMidnight(long millis) throws ParseException {
    Date d = new Date(millis);
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    // the given date as a yyyy-MM-dd string
    String day = df.format(d);
    Date date =df.parse(day);
    return  date.getTime();
  }

  /**
   * Inserts one row from a JavaScript map without status or status_update_time. Those columns stay
   * NULL, so such a row never meets query's status conditions.
   */
  @ReactMethod
    public void insert(ReadableMap codeMap)
    {
        try{
            String my_auth            = codeMap.getString("my_auth");
            int resource_id    = codeMap.getInt("resource_id");
            String check_code       = codeMap.getString("check_code");
            // start_time and end_time arrive as strings of epoch milliseconds. A non-numeric value
            // throws NumberFormatException.
            long start_time   = Long.parseLong(codeMap.getString("start_time"));
            long end_time     = Long.parseLong(codeMap.getString("end_time"));
            String info           = codeMap.getString("info");

            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("my_auth", my_auth);
            values.put("resource_id", resource_id);
            values.put("check_code", check_code);
            values.put("start_time", start_time);
            values.put("end_time", end_time);
            values.put("info", info);

            db.insert(TABLES.TABLE_NAME_CHECK_CODE.getTableName(), null, values);
        }catch (Exception e){
            e.printStackTrace();
            // Rethrown so the bridge sees the failure, unlike insertAll, which swallows it.
            throw e;
        }
    }

  /**
   * Resolves the info of all codes valid now: status 3, or status 5 whose status change is not from today.
   */
  @ReactMethod
    public void query(Promise promise) {

        Cursor cursor = null;
        try{

          // Today's local midnight, matching how insertAll stores start_time and
          // status_update_time.
          long nowDate = toLocalMidnight(System.currentTimeMillis());

            // Besides the status rule, a row must start on or before today's midnight and end
            // after the current instant. A NULL status_update_time makes the != test unknown,
            // which leaves that status 5 row out.
            String selection = "start_time<=?" + " and " + "end_time>?" + " and (" + "status=?" + " or " + "(status=? and status_update_time!=?)"+")";
            // The argument order must follow the placeholders: today's midnight, now, 3, 5, then
            // today's midnight again.
            String[] selectionArgs = { "" + nowDate
                                        ,"" + System.currentTimeMillis()
                                        ,"3"
                                        ,"5"
                                        ,"" + nowDate};

            SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getReadableDatabase();
            cursor = db.query(
                    TABLES.TABLE_NAME_CHECK_CODE.getTableName(),   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,           // don't group the rows
                    null,            // don't filter by row groups
                    "start_time desc"               // The sort order
            );

            JSONArray jsonArray = new JSONArray();

            // moveToFirst returns false on an empty result, which leaves the array empty, so the
            // promise resolves "[]".
            if(null != cursor && cursor.moveToFirst()){

                do{

                    String info = cursor.getString(cursor.getColumnIndex("info"));
                    // Rows with empty info are skipped. Info that is not valid JSON throws and
                    // rejects the whole query.
                    if(!TextUtils.isEmpty(info)){

                        JSONObject jsonObject = new JSONObject(info);
                        jsonArray.put(jsonObject);
                    }

                } while(cursor.moveToNext());
            }

          // Resolved as a JSON string, not a native array, so JavaScript must parse it.
          promise.resolve(jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("query", String.valueOf(e.getMessage()));
        } finally {
            try{
                if(null != cursor)
                    cursor.close();
            } catch (Exception ex){
            }
        }
    }
  /**
   * Deletes every row. A failure is only printed, and JavaScript is told nothing either way.
   */
  @ReactMethod
  public void delete() {
    SQLiteDatabase db = DatabaseHelper.getInstance(m_context).getWritableDatabase();
    try{
      db.delete( TABLES.TABLE_NAME_CHECK_CODE.getTableName(),null,null);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

}
