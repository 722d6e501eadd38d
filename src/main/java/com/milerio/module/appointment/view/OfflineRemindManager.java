/*
 * Registers OfflineRemindView with React Native under the name OfflineRemindManager and feeds it
 * from the fetchData prop. createViewInstance gives each view the main activity and the JavaScript
 * event emitter. setFetchData parses the prop's JSON into an OfflineCodeTodayEntity and hands it
 * to the view.
 */
package com.milerio.module.appointment.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.milerio.MainApplication;
import com.milerio.module.convert.JsonConvert;
import com.milerio.module.entity.OfflineCodeTodayEntity;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class OfflineRemindManager extends SimpleViewManager<OfflineRemindView> {
  private Activity mActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
  private final String TAG = "OfflineRemindManager";
  private OfflineRemindView offlineRemindView;

  @Override
  protected OfflineRemindView createViewInstance(ThemedReactContext reactContext) {
    Log.e(TAG, "'============='");
    // The application context is cast to MainApplication to reach its main activity, which the
    // view keeps.
    mActivity = ((MainApplication) reactContext.getApplicationContext()).getMainActivity();
    m_eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    offlineRemindView = new OfflineRemindView(reactContext, mActivity, m_eventEmitter);
    return offlineRemindView;
  }

  @Override
  public String getName() {
    return TAG;
  }

  /**
   * React Native passes in the view that the prop belongs to, so this method updates that view and
   * not the stored field.
   */
  @ReactProp(name = "fetchData")
  public void setFetchData(OfflineRemindView offlineRemindView, String data) {
    // Empty or bad JSON leaves the view as it is.
    if (TextUtils.isEmpty(data)) return;
    try {
      offlineRemindView.setData(new JsonConvert<OfflineCodeTodayEntity>().fromJson(data, OfflineCodeTodayEntity.class));
    } catch (Exception e) {
      Log.i(TAG, "setFetchData e:" + e.getMessage());
    }
  }
}
