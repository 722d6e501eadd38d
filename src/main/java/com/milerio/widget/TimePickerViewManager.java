/*
 * Exposes a year-month-day wheel picker to React Native and reports each change as a global device
 * event rather than a view event. The type prop is kept in the view tag and decides whether a
 * change is sent as a start time or an end time. The init prop sets the shown date, and both
 * directions parse with the same pattern.
 */
package com.milerio.widget;

import android.util.Log;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnTimeChangeListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimePickerViewManager extends SimpleViewManager<TimePickerView> {
    private final String TAG = "TimePickerView";
    /**
     * Shared by every picker this manager creates, and each new view reassigns it from its own
     * context.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    /*创建对象*/
    @Override
    protected TimePickerView createViewInstance(final ThemedReactContext reactContext) {
        Log.i("timeChanged","createViewInstance");
        //时间选择器
        final TimePickerView pvTime = new TimePickerView(reactContext, TimePickerView.Type.YEAR_MONTH_DAY);
        m_eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        pvTime.setCyclic(true);
        pvTime.setOnTimeChangedListener(new OnTimeChangeListener() {
            @Override
            public void onTimeChanged(String time) {
                WritableMap event = Arguments.createMap();
                try {
                    Log.i("timeChanged","onTimeChanged time:" + time);
                    // The picker text is parsed with the pattern year年month月day and sent as epoch
                    // milliseconds in a string. If parsing fails, the event is still emitted but
                    // has no time key.
                    String ts_string = String.valueOf(new SimpleDateFormat("yyyy年MM月dd").parse(time).getTime());
                    Log.i("timeChanged","onTimeChanged ts_string:" + ts_string);
                    event.putString("time",ts_string);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Type 1 marks the start picker, and any other tag value is treated as the end
                // picker.
                if((Integer) pvTime.getTag() == 1){
                    m_eventEmitter.emit("onStartTimeChanged",event);
                }else{
                    m_eventEmitter.emit("onEndTimeChanged",event);
                }
            }
        });
        return pvTime;
    }


    @ReactProp(name = "type")
    public void setTimePickerType(TimePickerView view, int type){
        Log.i("timeChanged","setTimePickerType type:" + type);
        view.setTag(type);
    }

    @ReactProp(name = "init")
    public void setInitTime(TimePickerView view, String initTime){
        Log.i("timeChanged","setInitTime init:" + initTime);
        try {
            view.setTime(new SimpleDateFormat("yyyy年MM月dd").parse(initTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /*为Js的使用提供名称*/
    @Override
    public String getName() {
        return TAG;
    }
}
