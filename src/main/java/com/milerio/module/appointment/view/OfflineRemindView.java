/*
 * Shows one offline event's check code, title, site, time range and address in text fields that
 * are looked up once from layout_offlineremind. setData copies an OfflineCodeTodayEntity into
 * those fields. The constructor inflates the layout and runs initView first, since setData writes
 * to the fields that initView fills.
 */
package com.milerio.module.appointment.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.OfflineCodeTodayEntity;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class OfflineRemindView extends LinearLayout {
  private Context mContext;
  private Activity mActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;

  private TextView tv_offlinecode;
  private TextView tv_offlinetitle;
  private TextView tv_offlinehc;
  private TextView tv_offlinetime;
  private TextView tv_offlineaddress;

  /**
   * The last entity passed to setData, including null.
   */
  OfflineCodeTodayEntity octe;

  public OfflineRemindView(Context context,Activity activity,DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    super(context);
    this.mContext = context;
    this.mActivity = activity;
    this.m_eventEmitter = eventEmitter;
    inflate(context, R.layout.layout_offlineremind ,this);
    initView();
  }

  private void initView(){
    tv_offlinecode = (TextView) findViewById(R.id.tv_offlinecode);
    tv_offlinetitle = (TextView) findViewById(R.id.tv_offlinetitle);
    tv_offlinehc = (TextView) findViewById(R.id.tv_offlinehc);
    tv_offlinetime = (TextView) findViewById(R.id.tv_offlinetime);
    tv_offlineaddress = (TextView) findViewById(R.id.tv_offlineaddress);
  }

  public void setData(OfflineCodeTodayEntity octe){
    this.octe = octe;
    // The entity is stored before this check, so null clears octe but leaves the old text on
    // screen.
    if (octe == null) return;
    // The code is shown after a fixed label and two spaces.
    tv_offlinecode.setText("券号  " + octe.getCheckcode());
    tv_offlinetitle.setText(octe.getTitle());
    tv_offlinehc.setText(octe.getSite());
    // DateConvert merges the start and end times into one string.
    tv_offlinetime.setText(DateConvert.transFormDate(octe.getStart_time(), octe.getEnd_time()));
    tv_offlineaddress.setText(octe.getAddress());
  }
}
