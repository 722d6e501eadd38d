/*
 * Builds a native Android screen for one user's offline appointment and sends user actions back to
 * a React Native layer as device events. The constructor inflates the layout and calls init, which
 * adds a header, a separator and a user cell, and sets up a reminder picker. setFetchList must run
 * after construction with the detail entity. It fills the header and cell, reads the saved
 * calendar reminder to set the bar text and the picker's starting choice, and picks which bottom
 * texts to show. The header keeps the offline info it was given, and the picker reads it back when
 * a reminder is saved to the calendar.
 */
package com.milerio.module.appointment.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.OptionsPickerView;
import com.milerio.MainActivity;
import com.milerio.MainApplication;
import com.milerio.R;
import com.milerio.module.appointment.comps.MyScrollView;
import com.milerio.module.appointment.comps.OfflineHeaderView;
import com.milerio.module.appointment.comps.RemindBarView;
import com.milerio.module.appointment.comps.SpearaterView;
import com.milerio.module.appointment.comps.UserCellView;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.module.listener.OnBackPressListener;
import com.milerio.module.listener.OnOfflineClickListener;
import com.milerio.module.listener.OnSetRemindClickListener;
import com.milerio.module.utils.CalendarWbUtils;
import com.milerio.module.utils.DataEntity;
import com.milerio.utils.StringUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class UserAppointmentView extends LinearLayout{
    private UserCellView mCell;
    private OfflineHeaderView mHeaderView;
    private RemindBarView mRemindBar;
    private SpearaterView mSpearaterView;
    private Activity mActivity;
    private MyScrollView mScContainer;
    private LinearLayout mLLContainer;
    private OptionsPickerView pvOptions;
    private TextView mBottomText1;
    private TextView mBottomText2;
    private TextView mBottomText3;
    private TextView mBottomText4;
    private TextView mBottomText5;
    private TextView mBottomText6;
    /**
     * Picker labels. The picker's selected index is used directly as an index into this list.
     * Index 0 is the "no reminder" entry that onOptionsSelect and initOptionSelected treat
     * specially, so the order must be kept.
     */
    private ArrayList<String> Items = new ArrayList<String>();
    /**
     * Sends the TRANSFORM_OFFLINE_DETAIL and DIALOG_EVENT events to the JavaScript side.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    private Context mContext;
    /**
     * activity must be a MainActivity, because init casts it to register a back-press listener.
     * Inflating has to come before init, since init looks up views by id in the inflated layout.
     */
    public UserAppointmentView(Context context, Activity activity, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
        super(context);
        mContext = context;
        mActivity = activity;
        m_eventEmitter = eventEmitter;
        inflate(context, R.layout.layout_appointment_user, this);
        init();
    }

    private void init() {
        findViewById(R.id.ll_servicephone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
                // The flag is required because mContext may not be an Activity context, and
                // starting an activity from such a context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        mBottomText1 = findViewById(R.id.tv_bottom1);
        mBottomText2 = findViewById(R.id.tv_bottom2);
        mBottomText3 = findViewById(R.id.tv_bottom3);
        mBottomText4 = findViewById(R.id.tv_bottom4);
        mBottomText5 = findViewById(R.id.tv_bottom5);
        mBottomText6 = findViewById(R.id.tv_bottom6);
        mScContainer = findViewById(R.id.sv_container);
        mLLContainer = findViewById(R.id.ll_container);
        // The header stores the offline info passed to setFetchList. The picker handler reads it
        // back with getData, so nothing is saved before data has arrived.
        mHeaderView = new OfflineHeaderView(mContext);
        mHeaderView.setOnLessonClickListener(new OnOfflineClickListener() {
            @Override
            public void onLessonClick(int id) {
                //跳转到课程详情
                WritableMap params = Arguments.createMap();
                params.putInt("id", id);
                // Sends the tapped lesson id to JavaScript so it can open the course detail.
                m_eventEmitter.emit("TRANSFORM_OFFLINE_DETAIL", params);
            }
        });
        mCell = new UserCellView(mContext);
        mRemindBar = new RemindBarView(mContext);
        mRemindBar.setOnSetRemindClickListener(new OnSetRemindClickListener() {
            @Override
            public void onRemindClick() {
                //开课提醒
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((ContextCompat.checkSelfPermission(MainApplication.getAppContext(),
                        Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(MainApplication.getAppContext(),
                        Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED))) {
                    // If either calendar permission is missing, both are requested with request
                    // code 1, and this tap does not open the picker.
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR},1);
                }else{
                    // With permissions granted, each tap toggles the picker open or closed.
                    if(pvOptions != null){
                        if(pvOptions.isShowing()){
                            pvOptions.dismiss();
                        }else{
                            pvOptions.show();
                        }
                    }
                }
            }
        });
        mSpearaterView = new SpearaterView(mContext);
        // The order of these calls sets the vertical order: header, then separator, then user
        // cell.
        mLLContainer.addView(mHeaderView);
        mLLContainer.addView(mSpearaterView);
        mLLContainer.addView(mCell);

        mRemindBar.setVisibility(GONE);

        // The labels mean no reminder, one day before class, two days before, and one week before.
        // CalendarWbUtils.minuteParse turns each one into a minute offset.
        Items.add("暂不提醒");
        Items.add("开课前1天");
        Items.add("开课前2天");
        Items.add("开课前1周");

        pvOptions = new OptionsPickerView(mActivity);
        pvOptions.setPicker(Items);
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        pvOptions.setTitle("设置开课提醒");
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int j, int k) {
                // This is null until setFetchList has supplied data, and in that case a selection
                // does nothing.
                UserAppointmentDetailEntity.OfflineInfo offlineInfo = mHeaderView.getData();
                if(offlineInfo != null){
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.setTitle(offlineInfo.getTitle());
                    // i is the picker index, so, for example, choosing index 2 passes the minutes
                    // parsed from the two-days label.
                    dataEntity.setMinutes(CalendarWbUtils.minuteParse(Items.get(i)));
                    // A missing address object gives a null address instead of throwing.
                    dataEntity.setAddress(offlineInfo.getAddress() != null ? offlineInfo.getAddress().getAddress() : null);
                    dataEntity.setResource_id(offlineInfo.getId());
                    dataEntity.setStartTime(String.valueOf(offlineInfo.getStart_time()));
                    dataEntity.setEndTime(String.valueOf(offlineInfo.getEnd_time()));
                    try{
                        // An exception shows the same failure toast, and the bar keeps its old
                        // text.
                        boolean addRlt = CalendarWbUtils.addCalendarEvent(mActivity, dataEntity);
                        // A false result means the calendar write failed, and the bar text is left
                        // unchanged.
                        if(addRlt){
                            //保存成功
                            if(Items.get(i).equals("暂不提醒")){
                                // The no-reminder label is shown as it is, while the others get a
                                // suffix, so the one-day label becomes that label followed by 提醒.
                                mRemindBar.setRemindTime(Items.get(i));
                            }else{
                                mRemindBar.setRemindTime(Items.get(i)+"提醒");
                            }
                            // The completion event fires only for real reminders. This matches the
                            // label check above only while the no-reminder label stays at index 0.
                            if(i != 0){
                                WritableMap params = Arguments.createMap();
                                params.putString("type", "time_setting_completed");
                                m_eventEmitter.emit("DIALOG_EVENT", params);
                            }
                        }else{
                            //保存失败
                            Toast.makeText(mActivity,
                                    "设置提醒失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(mActivity, "设置提醒失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //返回按键点击事件
        ((MainActivity)mActivity).setOnBackPressedListener(new OnBackPressListener() {
            @Override
            public void onBackPress() {
                // The back key only closes the picker if it is open.
                if(pvOptions != null){
                    if(pvOptions.isShowing()){
                        pvOptions.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Nothing changes unless the entity, its enroll detail and its offline info are all non-null.
     * The bottom texts then follow four cases. With both the holder name and the staff name
     * present, texts 1–4 and 6 show both names. With both empty, only text 5 shows, with the
     * customer-service line. With only the holder name empty, texts 3–5 show the consultant line
     * and the staff name. With only the staff name empty, texts 1, 2 and 5 show the holder name.
     */
    public void setFetchList(UserAppointmentDetailEntity entity){
        if(entity != null && entity.getEnrollDetail() != null && entity.getOfflineInfo() != null){
            mHeaderView.setData(entity.getOfflineInfo());
            mCell.setData(entity.getEnrollDetail());
            // Looks up the reminder already recorded in the calendar under the course title, so
            // the bar reflects what was saved earlier.
            mRemindBar.setRemindTime(CalendarWbUtils.getEventRecord(mActivity, entity.getOfflineInfo().getTitle()));
            initOptionSelected(entity.getOfflineInfo());
            if(!StringUtils.isEmpty(entity.getEnrollDetail().getMainHolderName())&&!StringUtils.isEmpty(entity.getOfflineInfo().getStaff_name())){
                mBottomText1.setVisibility(VISIBLE);
                mBottomText2.setVisibility(VISIBLE);
                mBottomText2.setText(entity.getEnrollDetail().getMainHolderName());
                mBottomText3.setVisibility(VISIBLE);
                mBottomText4.setVisibility(VISIBLE);
                mBottomText4.setText(entity.getOfflineInfo().getStaff_name());
                mBottomText5.setVisibility(GONE);
                mBottomText6.setVisibility(VISIBLE);
            }else if(StringUtils.isEmpty(entity.getEnrollDetail().getMainHolderName())&&StringUtils.isEmpty(entity.getOfflineInfo().getStaff_name())){
                mBottomText1.setVisibility(GONE);
                mBottomText2.setVisibility(GONE);
                mBottomText3.setVisibility(GONE);
                mBottomText4.setVisibility(GONE);
                mBottomText5.setVisibility(VISIBLE);
                mBottomText5.setText("如有疑问请联系示例客服。");
                mBottomText6.setVisibility(GONE);
            }else if(StringUtils.isEmpty(entity.getEnrollDetail().getMainHolderName())){
                mBottomText1.setVisibility(GONE);
                mBottomText2.setVisibility(GONE);
                mBottomText3.setVisibility(VISIBLE);
                mBottomText3.setText("如有疑问请联系示例产品顾问");
                mBottomText4.setVisibility(VISIBLE);
                mBottomText4.setText(entity.getOfflineInfo().getStaff_name());
                mBottomText5.setVisibility(VISIBLE);
                mBottomText5.setText("，或联系示例客服。");
                mBottomText6.setVisibility(GONE);
            }else{
                mBottomText1.setVisibility(VISIBLE);
                mBottomText2.setVisibility(VISIBLE);
                mBottomText2.setText(entity.getEnrollDetail().getMainHolderName());
                mBottomText3.setVisibility(GONE);
                mBottomText4.setVisibility(GONE);
                mBottomText5.setVisibility(VISIBLE);
                mBottomText5.setText("，或联系示例客服。");
                mBottomText6.setVisibility(GONE);
            }
        }
    }

    /**初始化提醒下拉列表**/
    private void initOptionSelected(UserAppointmentDetailEntity.OfflineInfo offlineInfo) {
        // Resetting to 0 first keeps the previous entity's choice from carrying over when no
        // record matches.
        pvOptions.setSelectOptions(0);
        //获取系统日历提醒
        String remindString = CalendarWbUtils.getEventRecord(mActivity, offlineInfo.getTitle());
        // Each label is turned into minutes and back into the recorded string form, and the first
        // label that matches wins.
        for (int i = 0; i < Items.size(); i++) {
            // Only the item is trimmed, and compared in the form its reminder is recorded in. A
            // null or unknown record matches nothing and leaves index 0.
            if (CalendarWbUtils.minuteStringfy(CalendarWbUtils.minuteParse(Items.get(i).trim())).equals(remindString)) {
                pvOptions.setSelectOptions(i);
                break;
            }
        }
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Measures at exactly the current width and height, so this pass resizes the children
            // without changing this view's own size.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        // Each call posts another runnable. It runs later on the UI thread and measures and lays
        // out this view at its current bounds, without waiting for the parent to schedule a pass.
        super.requestLayout();
        // Run an explicit measure and layout pass after the current one is requested.
        post(measureAndLayout);
    }
}
