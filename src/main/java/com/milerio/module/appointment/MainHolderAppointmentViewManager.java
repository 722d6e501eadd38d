/*
 * Exposes MainHolderAppointmentView to React Native, creating it with the main activity and the
 * device event emitter and forwarding props to the view passed in. fetchData is parsed from JSON
 * into a MainHolderAppointmentDetailEntity before it reaches the view. share opens the view's
 * window, and _id is passed through unchanged. labelType goes to shared preferences rather than to
 * the view.
 */
package com.milerio.module.appointment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.milerio.MainApplication;
import com.milerio.module.appointment.view.MainHolderAppointmentView;
import com.milerio.module.convert.JsonConvert;
import com.milerio.module.entity.MainHolderAppointmentDetailEntity;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MainHolderAppointmentViewManager extends SimpleViewManager<MainHolderAppointmentView> {

    private MainHolderAppointmentView mContentView;
    private Activity mActivity;
    DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    private final String TAG = "MainHolderAppointmentViewManager";

    public MainHolderAppointmentViewManager(Activity activity) {

    }


    @Override
    public String getName() {
        return "MainHolderAppointmentViewManager";
    }

    @Override
    protected MainHolderAppointmentView createViewInstance(final ThemedReactContext reactContext) {
        // The activity is kept in a field because setLableType needs a context and receives only
        // the view.
        mActivity = ((MainApplication) reactContext.getApplicationContext()).getMainActivity();
        m_eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        mContentView = new MainHolderAppointmentView(reactContext, mActivity, m_eventEmitter);
        return mContentView;

    }


    @ReactProp(name = "fetchData")
    public void setFetchList(final MainHolderAppointmentView contentView, final String fetchData) {
        // Null or empty JSON leaves the current data in place. A parse failure is logged at info
        // level and the view is not updated.
        if (TextUtils.isEmpty(fetchData)) return;
        try {
            JsonConvert<MainHolderAppointmentDetailEntity> jsonConvert = new JsonConvert<MainHolderAppointmentDetailEntity>();
            MainHolderAppointmentDetailEntity entity = jsonConvert.fromJson(fetchData, MainHolderAppointmentDetailEntity.class);
            contentView.setFetchList(entity);
        } catch (Exception e) {
            Log.i("setFetchList", "Exception e:" + e.getMessage());
        }
    }


    @ReactProp(name = "labelType")
    public void setLableType(final MainHolderAppointmentView contentView, final String labelType) {
        if (TextUtils.isEmpty(labelType)) return;

        // MainHolderCellView reads this key when its data is set, so cells filled before this prop
        // arrives keep the label chosen with the earlier value.
        PreferenceUtils.setPrefString(mActivity, "LabelType", labelType);


    }

    @ReactProp(name = "share")
    public void setShareBoard(final MainHolderAppointmentView contentView, final boolean share) {
        // false is ignored rather than closing the window.
        if (share) {
            contentView.showWindow();
        }
    }

    @ReactProp(name = "_id")
    public void set_Id(final MainHolderAppointmentView contentView, final String _id) {
        // Passed on even when null or empty, unlike the string props above.
        contentView.set_Id(_id);
    }






}
