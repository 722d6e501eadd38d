package com.milerio.module.appointment.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.module.entity.OfflineCodeTodayEntity;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Native view created by OfflineRemindManager. It keeps the activity and the event emitter passed
 * from there.
 */
public class OfflineRemindView extends LinearLayout {
  private Context mContext;
  private Activity mActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;

  private TextView tv_offlinecode;
  private TextView tv_offlinetitle;
  private TextView tv_offlinehc;
  private TextView tv_offlinetime;
  private TextView tv_offlineaddress;

  OfflineCodeTodayEntity octe;

  public OfflineRemindView(Context context,Activity activity,DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    super(context);
    this.mContext = context;
    this.mActivity = activity;
    this.m_eventEmitter = eventEmitter;
    // Inflating with this view as root adds the layout's views directly as its children.
    inflate(context, R.layout.layout_offlineremind ,this);
    initView();
  }

  private void initView(){
  }

  public void setData(OfflineCodeTodayEntity octe){
  }
}
