/*
 * Adds an event to the device calendar from a JS map and remembers a reminder text per event title
 * for later lookup. On Android 6.0 and later, addEvent first checks both calendar permissions. It
 * then builds a DataEntity, writes it through CalendarWbUtils, and saves
 * CalendarWbUtils.minuteStringfy(minutes) in preferences under the title, which getEventRecord
 * reads back.
 */
package com.milerio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milerio.module.utils.CalendarWbUtils;
import com.milerio.module.utils.DataEntity;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class CalendarEventManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext m_reactContext;
    public CalendarEventManager(ReactApplicationContext reactContext) {
        super(reactContext);
        m_reactContext=reactContext;
    }

    @ReactMethod
    public void addEvent(ReadableMap readableMap,Callback callback,Callback errorCallback){
        try{
            // If either permission is missing, both are requested with request code 1 and the
            // method returns without adding the event or calling either callback, so JS must call
            // addEvent again after the user grants them.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&
                    (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                   ||ContextCompat.checkSelfPermission(MainApplication.getAppContext(),Manifest.permission.READ_CALENDAR)!=PackageManager.PERMISSION_GRANTED)
            ){
                ActivityCompat.requestPermissions(m_reactContext.getCurrentActivity(), new
                        String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
                return;
            }
            // Any exception from reading the map or writing the event reaches errorCallback as its
            // message.
            String title=   readableMap.getString("title");
            String address=   readableMap.getString("address");
            String startTime=   readableMap.getString("startTime");
            String endTime=   readableMap.getString("endTime");
            int minutes=   readableMap.getInt("minutes");
            DataEntity dataEntity=new DataEntity();
            dataEntity.setTitle(title);
            dataEntity.setMinutes(minutes);
            dataEntity.setAddress(address);
            dataEntity.setStartTime(startTime);
            dataEntity.setEndTime(endTime);
            CalendarWbUtils.addCalendarEvent(m_reactContext.getCurrentActivity(),dataEntity);
            String times= CalendarWbUtils.minuteStringfy(minutes);
            if(!TextUtils.isEmpty(times)){
                // The title itself is the preference key, so events with the same title share one
                // record and the later one overwrites the earlier; nothing is stored when the text
                // is empty.
                PreferenceUtils.setPrefString(m_reactContext,title,times);
            }
            callback.invoke();
        }catch (Exception ex){
            errorCallback.invoke(ex.getMessage());
        }
    }

    @ReactMethod
    public void getEventRecord(ReadableMap readableMap,Callback callback){
        String title=   readableMap.getString("title");
        String times=  PreferenceUtils.getPrefString(m_reactContext,title,"");
        // Falls back to "无" when no record exists for the title, including titles whose reminder
        // text was empty.
        if(times.equals("")) times="无";
        callback.invoke(times);
    }
    @Override
    public String getName() {
        return "CalendarEventManager";
    }
}
