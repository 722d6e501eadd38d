/*
 * Registers UserAppointmentView with React Native under the name UserAppointmentViewManager. A
 * view is created with the main activity and the device event emitter. The fetchData prop is
 * turned from JSON into a UserAppointmentDetailEntity for that view, and labelType is kept in
 * shared preferences under LabelType.
 */
package com.milerio.module.appointment;

import android.app.Activity;
import android.text.TextUtils;

import com.milerio.MainApplication;
import com.milerio.module.appointment.view.UserAppointmentView;
import com.milerio.module.convert.JsonConvert;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class UserAppointmentViewManager extends SimpleViewManager<UserAppointmentView> {

    private UserAppointmentView mContentView;
    private Activity mActivity;
    DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    private final String TAG = "UserAppointmentViewManager";

    public UserAppointmentViewManager(Activity activity) {

    }

    @Override
    public String getName() {
        return "UserAppointmentViewManager";
    }

    @Override
    protected UserAppointmentView createViewInstance(final ThemedReactContext reactContext) {
        // The main activity is taken from MainApplication here, so the preference write in
        // setLableType has a context once a view exists.
        mActivity = ((MainApplication) reactContext.getApplicationContext()).getMainActivity();
        m_eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        mContentView = new UserAppointmentView(reactContext, mActivity, m_eventEmitter);
        return mContentView;

    }

    @ReactProp(name = "fetchData")
    public void setFetchList(final UserAppointmentView contentView, final String fetchData) {
        // Empty input returns early. Any exception while parsing or applying the entity is caught
        // and dropped without a log, so bad JSON leaves the view as it was.
        if (TextUtils.isEmpty(fetchData)) return;
        try {
            JsonConvert<UserAppointmentDetailEntity> jsonConvert = new JsonConvert<UserAppointmentDetailEntity>();
            UserAppointmentDetailEntity entity = jsonConvert.fromJson(fetchData, UserAppointmentDetailEntity.class);
            contentView.setFetchList(entity);
        } catch (Exception e) {

        }
    }
    @ReactProp(name = "labelType")
    public void setLableType(final UserAppointmentView contentView, final String labelType) {
        if (TextUtils.isEmpty(labelType)) return;

        // Same LabelType key as the other view managers, so whichever sets it last decides what
        // MainHolderCellView reads.
        PreferenceUtils.setPrefString(mActivity, "LabelType", labelType);


    }
}
