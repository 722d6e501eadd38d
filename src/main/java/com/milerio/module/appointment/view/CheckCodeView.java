/*
 * Shows one attendance voucher for an offline course inside a React Native host: setFetchList
 * fills the views from a CodeEntity, and user actions go back to the host as named events on the
 * emitter passed at construction. The QR code is drawn square, sized from the laid-out height of
 * its container, so it is produced in setFetchList, measureAndLayout or onLayoutChange, whichever
 * first has both the data and a nonzero height. A reminder picker writes calendar events through
 * CalendarWbUtils. Saving or sharing an image runs a snapshot sequence: IsSnapModeLoading freezes
 * the screen behind a bitmap and switches to a snap layout, and MessageHandler captures, saves off
 * the UI thread, restores the layout and ends the loading dialog.
 */
package com.milerio.module.appointment.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.OptionsPickerView;
import com.milerio.MainActivity;
import com.milerio.MainApplication;
import com.milerio.R;
import com.milerio.listener.AlertDialogListener;
import com.milerio.module.appointment.comps.RemindBarView;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.CodeEntity;
import com.milerio.module.listener.OnBackPressListener;
import com.milerio.module.listener.OnSetRemindClickListener;
import com.milerio.module.listener.OnSetSavaClickListener;
import com.milerio.module.utils.CalendarWbUtils;
import com.milerio.module.utils.DataEntity;
import com.milerio.module.utils.ScreenShotUtils;
import com.milerio.module.widget.SharePopWindow;
import com.milerio.utils.DialogUtils;
import com.milerio.utils.NetUtil;
import com.milerio.utils.StringUtils;
import com.milerio.zxing.encoding.EncodingHandler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.WriterException;

import java.util.ArrayList;

/**
 * 参课清单展示页
 */

public class CheckCodeView extends LinearLayout implements View.OnLayoutChangeListener {

    /**
     * The picker, dialogs, permission requests and calendar calls all take the Activity, and init
     * casts it to MainActivity to register a back-press hook, so the caller must pass a
     * MainActivity.
     */
    private Context mContext;
    private Activity mActivity;

    private TextView tv_checkcode_title;
    private LinearLayout mOuter;
    private LinearLayout mInner;
    private FrameLayout mScContainer;
    private FrameLayout mFlContainer;
    private LinearLayout mLocationCcontainer1;
    private LinearLayout mLocationCcontainer2;
    private RelativeLayout mRlCode;
    private ImageView mCode;
    private TextView mCheckCode;
    private LinearLayout mLLTitle;
    private TextView mTitle;
    private TextView mTime;
    private TextView mSignTime;
    private LinearLayout mLLLocation;
    private TextView mAddress;
    private ImageView mDummy;  //快照虚景
    private TextView mTvAddressSite;
    private TextView mTvAddressSnap;
    private TextView mSite;
    private TextView mName;
    private TextView mPhone;
    private TextView mMail;
    private LinearLayout mLLBottomContact;
    private View mSperate;
    private TextView mHotLine;
    private ImageView iv_phone;
    private TextView tv_phone_info;
    private LinearLayout mContact;
    private TextView mTvContactPhone;
    private TextView mTvContactName;
    private ImageView mFloatImg;
    private TextView mFloatText;
    private LinearLayout mLLFloat;
    private ImageView mExit;
    private ImageView mShare;

    /**
     * A new window replaces this one on each showWindow call; the share branch of itemsOnClick
     * calls preDismiss on it, which relies on that window having been shown first.
     */
    private SharePopWindow mWindow;
    private RemindBarView mRemindBar;

    private OptionsPickerView pvOptions;//底部弹出选择器
    /**
     * Reminder labels in picker order, so a picker index is a position in this list; the first
     * entry gets no reminder suffix on the bar and sends no completion event.
     */
    private ArrayList<String> Items = new ArrayList<>();

    /**
     * Set together by setFetchList, and only when all three parts are present; until then they
     * stay null, and the handlers registered in init check offline before using it.
     */
    private CodeEntity.CodeDetail codeDetail;
    private CodeEntity.OfflineInfo offline;
    private String code;

    private Bitmap mBp;
    /**
     * Side length in pixels of the square QR area; 0 means no nonzero container height has been
     * read yet, which stops setFetchList from drawing the code and lets measureAndLayout take the
     * first measurement.
     */
    private int code_height;
    private boolean isLinerHeightCertain = false;

    private View rootView;

    //events
    private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;

    /**
     * Set by setToday; setFetchList reads it to hide the status badge, and setIsSnapMode reads it
     * to pick the title and the reminder container state when leaving snap mode.
     */
    private boolean isToday = false;

    /**
     * Number offered by the contact dialog; each contact tap overwrites it from offline data
     * before the dialog reads it.
     */
    String tel = "400-555-0100";
    private boolean isAdd;
    /**
     * A Handler built with no looper argument binds to the thread that constructs this view, so
     * the snapshot steps and their toasts run there.
     */
    private MessageHandler mHandler = new MessageHandler();

    public CheckCodeView(Context context, Activity activity, DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        super(context);
        mContext = context;
        mActivity = activity;
        m_eventEmitter = emitter;
        // The layout must be inflated into this view before init looks up its child views by id.
        inflate(context, R.layout.layout_checkcode, this);
        init();
    }

    private void init() {
        tv_checkcode_title = (TextView) findViewById(R.id.tv_checkcode_title);
        mOuter = (LinearLayout) findViewById(R.id.ll_outer_container);
        mInner = (LinearLayout) findViewById(R.id.ll_inner_container);
        mScContainer = (FrameLayout) findViewById(R.id.sv_container);
        mFlContainer = (FrameLayout) findViewById(R.id.fl_container);
        mLocationCcontainer1 = (LinearLayout) findViewById(R.id.ll_location_container1);
        mLocationCcontainer2 = (LinearLayout) findViewById(R.id.ll_location_container2);
        mRlCode = (RelativeLayout) findViewById(R.id.rl_code);
        mHotLine = (TextView) findViewById(R.id.tv_hotline);
        // setFlags replaces every flag the hotline paint had with the underline flag alone.
        mHotLine.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLLLocation = (LinearLayout) findViewById(R.id.ll_location);
        mTvAddressSnap = (TextView) findViewById(R.id.tv_address_snap);
        mTvAddressSite = (TextView) findViewById(R.id.tv_address_site);
        mDummy = (ImageView) findViewById(R.id.iv_dummy);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        tv_phone_info = (TextView) findViewById(R.id.tv_phone_info);
        mExit = (ImageView) findViewById(R.id.iv_exit);
        // Closing is left to the host: tapping exit only sends a BACK event with an empty map.
        mExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WritableMap params = Arguments.createMap();
                m_eventEmitter.emit("BACK", params);
            }
        });


        mShare = (ImageView) findViewById(R.id.iv_share);
        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindow();
            }
        });

        mLLBottomContact = (LinearLayout) findViewById(R.id.ll_bottom_contact);
        mTvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        mTvContactName = (TextView) findViewById(R.id.tv_contact_name);
        mContact = (LinearLayout) findViewById(R.id.ll_hotline);
        mSperate = findViewById(R.id.v_sperate_ver);
        // Taps before setFetchList are ignored. The on-site contact number is dialled only when
        // both its number and its name are non-empty; otherwise the course tel is used, the same
        // test that picks the icon and label in setFetchList.
        mContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offline == null)
                    return;
                if (!StringUtils.isEmpty(offline.getContacts_phone()) && !StringUtils.isEmpty(offline.getContacts())) {
                    tel = offline.getContacts_phone();
                } else {
                    tel = offline.getTel();
                }

                DialogUtils.create(mContext).showAlertDialog(new AlertDialogListener() {
                    @Override
                    public void onConFirm() {
                        // ACTION_DIAL only opens the dialer with the number filled in; the
                        // new-task flag lets it start from mContext, which need not be an
                        // Activity.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, tel);
            }
        });
        mCheckCode = (TextView) findViewById(R.id.tv_check_code);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTime = (TextView) findViewById(R.id.tv_time);
        mSignTime = (TextView) findViewById(R.id.tv_signTime);
        mAddress = (TextView) findViewById(R.id.tv_location);
        mSite = (TextView) findViewById(R.id.tv_site);
        mName = (TextView) findViewById(R.id.tv_name);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mMail = (TextView) findViewById(R.id.tv_mail);
        mFloatImg = (ImageView) findViewById(R.id.iv_float_image);
        mFloatText = (TextView) findViewById(R.id.tv_float_text);
        mLLFloat = (LinearLayout) findViewById(R.id.ll_float);

        mLLTitle = (LinearLayout) findViewById(R.id.ll_title);
        mLLTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection and loaded data the host is asked to open the course detail by
                // id; without a connection a SnapFinish event of type noNetworkRemind is sent
                // instead; online taps before setFetchList do nothing.
                if (NetUtil.isConnect(MainApplication.getAppContext())) {
                    if (offline != null) {
                        WritableMap params = Arguments.createMap();
                        params.putInt("id", offline.getId());
                        m_eventEmitter.emit("TRANSFORM_OFFLINE_DETAIL", params);
                    }
                } else {
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "noNetworkRemind");
                    m_eventEmitter.emit("SnapFinish", params);
                }
            }
        });

        mRemindBar = (RemindBarView) findViewById(R.id.remind_bar);
        mRemindBar.setOnSetRemindClickListener(new OnSetRemindClickListener() {
            @Override
            public void onRemindClick() {
                //6.0动态权限申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 calendar access is granted at run time: if either read or write
                    // is missing, both are requested with request code 1 and the picker is not
                    // opened on that tap. Once both are granted, each tap toggles the picker.
                    if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 1);
                    } else {
                        if (pvOptions != null) {
                            if (pvOptions.isShowing()) {
                                pvOptions.dismiss();
                            } else {
                                pvOptions.show();
                            }
                        }
                    }
                } else {
                    // Below API 23 the permissions come with installation, so the tap only toggles
                    // the picker.
                    if (pvOptions != null) {
                        if (pvOptions.isShowing()) {
                            pvOptions.dismiss();
                        } else {
                            pvOptions.show();
                        }
                    }
                }
            }
        });

        mRemindBar.setOnSetSavaClickListener(new OnSetSavaClickListener() {
            @Override
            public void onSaveClick() {
                // The reminder bar's save button starts the same snapshot sequence as the download
                // entry of the share window.
                IsSnapModeLoading(true);
            }
        });

        // isNeedRemind is already true here, because field initializers run before the constructor
        // body calls init; setIsSnapMode(false) at the end of init sets this container again.
        if (isNeedRemind) {
            mRemindBar.setContainerVisibility(View.VISIBLE);
        } else {
            mRemindBar.setContainerVisibility(View.GONE);
        }

        //pop
        Items.add("暂不提醒");
        Items.add("开课前1天");
        Items.add("开课前2天");
        Items.add("开课前1周");
        // The picker lists the four labels without wrapping; minuteParse turns the chosen label
        // into the minutes for the calendar event, and initOptionSelected maps a stored record
        // back to a position.
        pvOptions = new OptionsPickerView<String>(mActivity);
        pvOptions.setPicker(Items);
        pvOptions.setCyclic(false);
        pvOptions.setCancelable(true);
        pvOptions.setTitle("设置开课提醒");
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The entity is created before the null check but used only after it. Start and
                // end times are passed as strings of offline's raw values, and the address is null
                // when offline has no address object.
                DataEntity entity = new DataEntity();
                if (offline == null)
                    return;
                entity.setTitle(offline.getTitle());
                entity.setMinutes(CalendarWbUtils.minuteParse(Items.get(options1)));
                entity.setAddress(offline.getAddress() != null ? offline.getAddress().getAddress() : null);
                entity.setResource_id(offline.getId());
                entity.setStartTime(String.valueOf(offline.getStart_time()));
                entity.setEndTime(String.valueOf(offline.getEnd_time()));
                try {
                    // A false return and a thrown exception both show the same failure toast and
                    // leave the bar text unchanged. On success the bar shows the chosen label,
                    // with a reminder suffix for every label but the first, and only a non-first
                    // choice tells the host dialog that setting finished.
                    if (CalendarWbUtils.addCalendarEvent(mActivity, entity)) {
                        if (Items.get(options1).equals("暂不提醒"))
                            mRemindBar.setRemindTime(Items.get(options1));
                        else
                            mRemindBar.setRemindTime(Items.get(options1) + "提醒");
                        if (options1 != 0) {
                            //设置提醒完毕给dialog发送信息
                            WritableMap params = Arguments.createMap();
                            params.putString("type", "time_setting_completed");
                            m_eventEmitter.emit("DIALOG_EVENT", params);
                        }
                    } else
                        Toast.makeText(mActivity, "设置提醒失败", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "设置提醒失败", Toast.LENGTH_SHORT).show();
                }
            }
        });


        mCode = (ImageView) findViewById(R.id.iv_code);

        ((MainActivity) mActivity).setOnBackPressedListener(new OnBackPressListener() {
            @Override
            public void onBackPress() {
                // Back press here only closes an open picker; it does not close this view.
                if (pvOptions != null && pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });

        // Registers onLayoutChange for later QR resizing, then applies the normal layout; the
        // isSnapMode field is still false, so no SnapFinish event is sent during construction.
        addOnLayoutChangeListener(this);
        setIsSnapMode(false);
    }

    private void initOptionSelected() {
        // Resets to the first entry before searching, so a selection left from earlier data is not
        // kept when no stored record matches. Labels are trimmed and compared in the form their
        // reminder is recorded in.
        pvOptions.setSelectOptions(0);
        // The stored record is looked up by course title, so offline must be set; setFetchList
        // calls this only after setting it. Each label goes through minuteParse and minuteStringfy
        // to reach the stored string form, and the first match wins.
        String record = CalendarWbUtils.getEventRecord(mActivity, offline.getTitle());
        for (int i = 0; i < Items.size(); i++) {
            if (CalendarWbUtils.minuteStringfy(CalendarWbUtils.minuteParse(Items.get(i).trim())).equals(record)) {
                pvOptions.setSelectOptions(i);
                break;
            }
        }
    }


    /**
     * The window is shown at the bottom centre over mOuter, and its item clicks go to
     * itemsOnClick.
     */
    public void showWindow() {
        mWindow = new SharePopWindow(mActivity, itemsOnClick);
        mWindow.showAtLocation(mOuter,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setIsNeedRemind(boolean isNeedRemind) {
        // Only turns reminders off: passing true changes neither the field nor the container, so
        // once off it stays off for this view.
        if (!isNeedRemind) {
            this.isNeedRemind = false;
            mRemindBar.setContainerVisibility(View.GONE);
        }
    }


    //今日参课

    public void setToday(boolean isToday) {
        // Must be called before setFetchList for the status badge to follow this flag. The
        // container is made INVISIBLE here, but setIsSnapMode(false) later makes it GONE in today
        // mode.
        this.isToday = isToday;
        if (isToday) {
            tv_checkcode_title.setText("今日参课提醒");
            mRemindBar.setContainerVisibility(View.INVISIBLE);
        } else {
            tv_checkcode_title.setText("参课详情");
        }

    }

    //分享区域是快照
    boolean isSnapMode = false;

    /**
     * The flag is stored first, so the return to normal mode in step 1 sees it and sends
     * SnapFinish. No loading dialog starts when no data is loaded or
     * ScreenShotUtils.permissionsCheck fails, though the flag is still set.
     */
    public void IsSnapModeLoading(boolean isSnapMode) {
        this.isSnapMode = isSnapMode;
        if (offline == null)
            return;
        if (!ScreenShotUtils.permissionsCheck(mActivity)) {
            return;
        }
        //dialog
        WritableMap params = Arguments.createMap();
        params.putString("type", "loading_start");
        m_eventEmitter.emit("DIALOG_EVENT", params);
        // The whole view is drawn into mDummy before the layout switches to snap mode, so the
        // screen keeps showing that image while the snap layout is applied; step 2 of
        // MessageHandler hides it.
        mDummy.setVisibility(View.VISIBLE);
        Bitmap bitmap = ScreenShotUtils.getNormalView(CheckCodeView.this);
        mDummy.setImageBitmap(bitmap);
        setIsSnapMode(true);
        // The 500 ms delay lets the snap-mode visibility changes be laid out before step 0 draws
        // mOuter into a bitmap.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void requestLayout() {
        // Each layout request also queues measureAndLayout, which measures and lays out this view
        // at its own current bounds and, on its first run with a nonzero container height, sizes
        // the QR code.
        super.requestLayout();
        post(measureAndLayout);
    }

    public void setFetchList(CodeEntity codeEntity) {

        // Nothing changes unless the entity, its code detail and its offline info are all present.
        if (codeEntity == null || codeEntity.getCodeDetail() == null || codeEntity.getOfflineInfo() == null) {
            return;
        }

        codeDetail = codeEntity.getCodeDetail();
        offline = codeEntity.getOfflineInfo();
        code = codeEntity.getCode();

        mCheckCode.setText("券号  " + codeDetail.getCheckcode());

        //状态
        if (isToday) {
            // In today mode the badge is hidden, and the strike-through flag is left as it was.
            mLLFloat.setVisibility(View.GONE);
        } else {
            // Status 5, 6 and 10 show a badge and strike through the voucher number; the others
            // clear the strike-through.
            if (codeDetail.getStatus() == 5) {
                mLLFloat.setVisibility(View.VISIBLE);
                mFloatText.setText("签到成功");
                mFloatImg.setImageResource(R.drawable.icon_code_success);
                mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (codeDetail.getStatus() == 6) {
                mLLFloat.setVisibility(View.VISIBLE);
                mFloatText.setText("缺席失效");
                mFloatImg.setImageResource(R.drawable.icon_code_no_part);
                mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (codeDetail.getStatus() == 10) {
                mLLFloat.setVisibility(View.VISIBLE);
                mFloatText.setText("报名关闭");
                mFloatImg.setImageResource(R.drawable.icon_code_no_part);
                mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mLLFloat.setVisibility(View.GONE);
                mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        mTitle.setText(offline.getTitle());
        mTime.setText(DateConvert.transFormDate(offline.getStart_time(), offline.getEnd_time()));
        mSignTime.setText("  (" + DateConvert.DateToString(offline.getStart_time(), "HH:mm") + " 签到)");
        if (offline.getAddress() != null) {
            // Province and city are each followed by one space and skipped when empty; for example
            // province P, an empty city and address A give "P A". The normal and snap location
            // views get the same text, and both keep earlier text when there is no address object.
            mAddress.setText((!TextUtils.isEmpty(offline.getAddress().getProvincename()) ? offline.getAddress().getProvincename() + " " : "") + (!TextUtils.isEmpty(offline.getAddress().getCityname()) ? offline.getAddress().getCityname() + " " : "") + offline.getAddress().getAddress());
            mTvAddressSnap.setText((!TextUtils.isEmpty(offline.getAddress().getProvincename()) ? offline.getAddress().getProvincename() + " " : "") + (!TextUtils.isEmpty(offline.getAddress().getCityname()) ? offline.getAddress().getCityname() + " " : "") + offline.getAddress().getAddress());
        }

        //加入去定位功能
        mLLLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates of 0 or below count as missing. map_y comes first in the location
                // parameter and map_x second; site and address are URL-encoded, and the link is
                // opened with ACTION_VIEW.
                if (offline.getAddress() != null && offline.getAddress().getMap_x() > 0 && offline.getAddress().getMap_y() > 0) {
                    Uri mUri = Uri.parse("http://api.map.baidu.com/marker?location=" + offline.getAddress().getMap_y() + "," + offline.getAddress().getMap_x() + "&title=" + Uri.encode(offline.getAddress().getSite()) + "&content=" + Uri.encode(offline.getAddress().getAddress()) + "&output=html");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    mContext.startActivity(mIntent);
                } else {
                    Toast.makeText(mActivity, "暂无地理位置信息哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The site line is hidden when there is no address or when site and detail place are both
        // empty. Otherwise mSite joins them with one space and the snap view with two, and detail
        // place appears alone when site is empty.
        if (offline.getAddress() == null || (StringUtils.isEmpty(offline.getAddress().getSite()) && StringUtils.isEmpty(offline.getAddress().getDetail_place()))) {
            mSite.setVisibility(View.GONE);
            mTvAddressSite.setVisibility(View.GONE);
        } else {
            mSite.setVisibility(View.VISIBLE);
            String site = offline.getAddress().getSite();
            String detailPlace = offline.getAddress().getDetail_place();
            mSite.setText(!StringUtils.isEmpty(site) ? site + " " + detailPlace : detailPlace);

            mTvAddressSite.setVisibility(View.VISIBLE);
            mTvAddressSite.setText(!StringUtils.isEmpty(site) ? site + "  " + detailPlace : detailPlace);

        }

        mName.setText(codeDetail.getName());
        mPhone.setText(codeDetail.getPhone());
        mMail.setText(codeDetail.getEmail());
        // The hotline always dials offline's own tel, while the contact button may prefer the
        // on-site number.
        mHotLine.setText(offline.getTel());
        mHotLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.create(mContext).showAlertDialog(new AlertDialogListener() {
                    @Override
                    public void onConFirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + offline.getTel()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, offline.getTel());
            }
        });

        // offline cannot be null after the early return; the same contact test appears in the
        // contact click handler and in setIsSnapMode, so icon, label, dialled number and bottom
        // contact row agree.
        if (offline != null && !StringUtils.isEmpty(offline.getContacts_phone()) && !StringUtils.isEmpty(offline.getContacts())) {
            iv_phone.setImageResource(R.drawable.icon_service_line);
            tv_phone_info.setText("会场接待");
            tv_phone_info.setTextColor(Color.parseColor("#2196F3"));
        } else {
            iv_phone.setImageResource(R.drawable.icon_hotline);
            tv_phone_info.setText("客服热线");
            tv_phone_info.setTextColor(Color.parseColor("#F37633"));
        }

        // The QR code is drawn here only if the container was already measured; otherwise
        // measureAndLayout draws it once a height is known. The check code is the content, and
        // code_height is the side length in pixels.
        if (code_height != 0 && codeDetail != null && !TextUtils.isEmpty(codeDetail.getCheckcode())) {
            try {
                Bitmap bitmap = EncodingHandler.createQRCode(codeDetail.getCheckcode(), code_height, mActivity);
                mCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        //底部联系人电话
        mTvContactPhone.setText("会场接待: " + offline.getContacts_phone());
        mTvContactName.setText("(" + offline.getContacts() + ")");


        //底部设置开课提醒
        mRemindBar.setRemindTime(CalendarWbUtils.getEventRecord(mActivity, offline.getTitle()));
        // The bar first shows the stored record for this title as it is, and then the picker is
        // preselected to the matching entry.
        initOptionSelected();
    }

    /**
     * Makes the QR container square once: on the first run with a nonzero container height, that
     * height becomes both sides, so a container 600 px tall gives a 600 by 600 area and a 600 px
     * code. The cast needs the container's parent to be a LinearLayout. Each run ends with EXACTLY
     * specs of this view's current width and height and a layout at its current bounds, so the new
     * size applies without waiting for the parent.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            //动态设置二维码长宽相等
            if (code_height == 0 && mRlCode.getHeight() != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlCode.getLayoutParams();
                code_height = mRlCode.getHeight();
                layoutParams.width = code_height;
                layoutParams.height = code_height;
                mRlCode.setLayoutParams(layoutParams);

                if (codeDetail != null && code_height != 0 && !TextUtils.isEmpty(codeDetail.getCheckcode())) {
                    try {
                        Bitmap bitmap = EncodingHandler.createQRCode(codeDetail.getCheckcode(), code_height, mActivity);
                        mCode.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }

            measure(MeasureSpec.makeMeasureSpec(getWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());

        }
    };


//popwindow点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks on any other id are ignored.
            switch (v.getId()) {
                case R.id.ll_download:
                    IsSnapModeLoading(true);
                    break;

                case R.id.ll_we_chat:
                    if (offline != null && codeDetail != null) {
                        WritableMap params = Arguments.createMap();
                        // A non-empty code is used on its own, so code c1 gives
                        // PgOfflineJoinCodeDetail/c1?isApp=true; otherwise course id 42 and check
                        // code X9 give PgOfflineJoinDetail/42/X9?isApp=true. Without loaded data
                        // nothing is sent and the window stays open.
                        if (!StringUtils.isEmpty(CheckCodeView.this.code)) {
                            params.putString("url", "PgOfflineJoinCodeDetail/" + CheckCodeView.this.code + "?isApp=true");
                        } else {
                            params.putString("url", "PgOfflineJoinDetail/" + offline.getId() + "/" + codeDetail.getCheckcode() + "?isApp=true");
                        }

                        params.putString("title", "云帆线下课参课券");
                        // The description joins the title, the formatted date range and the city,
                        // with an empty city part when there is no address.
                        params.putString("description", "课程名:" + offline.getTitle() + " 举办时间:" + DateConvert.transFormDate(offline.getStart_time(), offline.getEnd_time()) + " 举办地点:" + (offline.getAddress() != null ? offline.getAddress().getCityname() : ""));
                        m_eventEmitter.emit("SHARE", params);

                        mWindow.preDismiss();
                    }
                    break;

            }
        }
    };


    /**
     * Initialized before init runs, like every field initializer; only setIsNeedRemind changes it,
     * and only to false.
     */
    private boolean isNeedRemind = true;

    //监听layout变化


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Acts only after measureAndLayout has set code_height, and only when the container later
        // reports a different nonzero height: 600 changing to 540 gives a 540 by 540 area and a
        // new code. It then measures and lays out at the current bounds, as measureAndLayout does.
        if (code_height != 0 && mRlCode.getHeight() != 0 && code_height != mRlCode.getHeight()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlCode.getLayoutParams();
            code_height = mRlCode.getHeight();
            layoutParams.height = layoutParams.width = code_height;
            Log.i("onLayoutChange", "bottom:" + bottom + " oldBottom:" + oldBottom + " code_height:" + code_height);

            mRlCode.setLayoutParams(layoutParams);
            if (codeDetail != null && code_height != 0 && !TextUtils.isEmpty(codeDetail.getCheckcode())) {
                try {
                    Bitmap bitmap = EncodingHandler.createQRCode(codeDetail.getCheckcode(), code_height, mActivity);
                    mCode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            measure(MeasureSpec.makeMeasureSpec(getWidth(),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }

    }

    //快照专用
    private void setIsSnapMode(boolean isSnapMode) {
        // Snap mode reads the contact fields, so offline must be set; IsSnapModeLoading checks
        // this before calling. The location block is swapped for its snap version, and the bottom
        // contact row is shown only when both contact number and name exist. The reminder bar,
        // exit, share and their labels are hidden, and the detail title is shown.
        if (isSnapMode) {
            mLocationCcontainer1.setVisibility(View.GONE);
            mLocationCcontainer2.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(offline.getContacts_phone()) && !StringUtils.isEmpty(offline.getContacts())) {
                mLLBottomContact.setVisibility(View.VISIBLE);
            }
            mRemindBar.setVisibility(View.INVISIBLE);
            mExit.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            findViewById(R.id.tv_exit).setVisibility(View.GONE);
            findViewById(R.id.tv_share).setVisibility(View.GONE);
            tv_checkcode_title.setText("参课详情");
        } else {
            // Leaving snap mode restores the normal controls; the reminder container follows today
            // mode first and isNeedRemind second.
            mLocationCcontainer1.setVisibility(View.VISIBLE);
            mLocationCcontainer2.setVisibility(View.GONE);
            mLLBottomContact.setVisibility(View.GONE);
            mRemindBar.setVisibility(View.VISIBLE);

            if (isToday) {
                tv_checkcode_title.setText("今日参课提醒");
                mRemindBar.setContainerVisibility(View.GONE);
            } else {
                tv_checkcode_title.setText("参课详情");
                if (isNeedRemind) {
                    mRemindBar.setContainerVisibility(View.VISIBLE);
                } else {
                    mRemindBar.setContainerVisibility(View.GONE);
                }
            }

            mExit.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_share).setVisibility(View.VISIBLE);

            if (this.isSnapMode) {  //截屏结束
                // The field is read here, not the parameter; nothing sets it back to false, so
                // once IsSnapModeLoading has run, every return to normal mode sends SnapFinish,
                // while the call from init does not.
                WritableMap params = Arguments.createMap();
                params.putString("type", "SnapFinish");
                m_eventEmitter.emit("SnapFinish", params);
            }
        }
    }

    /**
     * Runs the snapshot in three steps: 0 captures and starts the save, 1 restores the layout and
     * reports the result, 2 ends the loading state.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The bitmap is taken on the handler's thread, where the views live; only the
                    // gallery write runs on a new thread, and its result string is posted back as
                    // step 1.
                    final Bitmap bmp = ScreenShotUtils.getNormalView(mOuter);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = ScreenShotUtils.saveImageToGallery(mActivity, bmp, true);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            mHandler.sendMessage(message);
                        }
                    }).start();
                    break;

                case 1:
                    // An empty result counts as failure and shows a fixed message; otherwise the
                    // result itself is the toast text. Both branches leave snap mode and delay
                    // step 2 by 500 ms, so mDummy stays visible while the normal layout is
                    // applied.
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        setIsSnapMode(false);
                        mHandler.sendEmptyMessageDelayed(2, 500);
                        Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        setIsSnapMode(false);
                        mHandler.sendEmptyMessageDelayed(2, 500);
                        Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2:
                    // Hiding mDummy shows the live view again, and loading_end lets the host close
                    // the dialog opened by loading_start.
                    mDummy.setVisibility(GONE);
                    //dismiss dialog
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "loading_end");
                    m_eventEmitter.emit("DIALOG_EVENT", params);
                    break;
            }
        }
    }

}
