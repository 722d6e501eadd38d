/*
 * Renders the header card for one offline appointment and turns taps on it into actions. The
 * constructor inflates the layout, and init() looks up the child views and wires four click
 * handlers. setData() fills the texts and stores the entity in mData, which every handler reads at
 * click time, so taps before setData() or after setData(null) do nothing. The hotline tap confirms
 * in a dialog and then dials, the location tap opens a map page through a VIEW intent, and the
 * card and detail taps both report the lesson id to the registered OnOfflineClickListener.
 * requestLayout() is overridden to force an exact-size pass on the next message-loop turn.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.listener.AlertDialogListener;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.module.listener.OnOfflineClickListener;
import com.milerio.utils.DialogUtils;
import com.milerio.utils.StringUtils;

public class OfflineMainHeaderView extends LinearLayout {

    private TextView mOfflineName, mTime, tv_signTime,mSite;
    private ImageView iv_phone;
    private TextView tv_phone_info;
    private LinearLayout mHotLine;
    private LinearLayout mLLLocation;
    private TextView mLocation,mDetail;
    private Context mContext;
    private View mSperate;
    private LinearLayout mLLCard;

    private UserAppointmentDetailEntity.OfflineInfo mData;

    private OnOfflineClickListener mListener;

    /**
     * The hotline handler writes this field before each dialog is shown, so the dialog text and
     * the dial intent both use the number picked for that tap.
     */
    String tel = "400-000-0000";

    public OfflineMainHeaderView(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.layout_offline_main_header, this);
        init();
    }

    private void init() {
        mOfflineName = findViewById(R.id.tv_offline_name);
        mTime = findViewById(R.id.tv_time);

        /**
         * 签到时间
         */
        tv_signTime=findViewById(R.id.tv_signTime);

        mHotLine = (LinearLayout) findViewById(R.id.ll_hotline);
        iv_phone = findViewById(R.id.iv_phone);
        mLLLocation = findViewById(R.id.ll_location);
        tv_phone_info=findViewById(R.id.tv_phone_info);
        mSite = findViewById(R.id.tv_site);

        mSperate = findViewById(R.id.v_sperate_ver);

        mHotLine.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mData == null){
                            return;
                        }
                        // The contact phone is used only when both the contact phone and the
                        // contact name are present; if either is empty, the entity's general tel
                        // is dialed instead. This is the same test setData() uses to choose the
                        // icon and label.
                        if(StringUtils.isEmpty(mData.getContacts_phone()) || StringUtils.isEmpty(mData.getContacts())) {
                            tel = mData.getTel();
                        }else {
                            tel = mData.getContacts_phone();
                        }
                        DialogUtils.create(mContext).showAlertDialog(new AlertDialogListener() {
                            @Override
                            public void onConFirm() {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));

                                // NEW_TASK lets the dial screen start even when mContext is not an
                                // Activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                //do nothing
                            }
                        }, tel);
                    }
                }
        );

        mLocation = findViewById(R.id.tv_location);
        mLLLocation.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mData == null){
                            return;
                        }

                        // Both coordinates must be positive; a missing address or a zero or
                        // negative coordinate makes the tap do nothing. map_y goes first in the
                        // location parameter and map_x second. Site and address are URL-encoded so
                        // that spaces or ampersands cannot break the query.
                        if(mData.getAddress() != null
                                && mData.getAddress().getMap_x() > 0
                                && mData.getAddress().getMap_y() > 0) {
                            Uri uri = Uri.parse("http://api.map.baidu.com/marker?location=" +
                                    mData.getAddress().getMap_y() + "," +
                                    mData.getAddress().getMap_x() + "&title=" +
                                    Uri.encode(mData.getAddress().getSite()) + "&content=" +
                                    Uri.encode(mData.getAddress().getAddress()) +
                                    "&output=html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        }

                    }
                });


        // The card container and the detail text fire the same onLessonClick(id), and both do
        // nothing until a listener and the data are set.
        mLLCard = (LinearLayout)findViewById(R.id.ll_container);
        mLLCard.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener == null || mData == null){
                            return;
                        }
                        mListener.onLessonClick(mData.getId());
                    }
                }
        );

        mDetail = (TextView)findViewById(R.id.tv_detail);
        mDetail.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener == null || mData == null){
                            return;
                        }
                        mListener.onLessonClick(mData.getId());
                    }
                }
        );
    }

    /**
     * Stores data even when it is null, so the click handlers see the cleared state; with null it
     * returns early and the previously shown texts stay on screen.
     */
    public void setData(UserAppointmentDetailEntity.OfflineInfo data) {
        mData = data;
        Log.i("setData", "data:" + data);
        if(mData == null){
            return;
        }
        mOfflineName.setText(mData.getTitle());

        mTime.setText(DateConvert.transFormDate(mData.getStart_time(), mData.getEnd_time()));
        // Shows only the hour and minute of the start time, for example a 09:30 start yields "
        // (09:30 签到)".
        tv_signTime.setText("  ("+DateConvert.DateToString(mData.getStart_time(), "HH:mm")+" 签到)");

        if(mData.getAddress() != null) {

            mLocation.setText(mData.getAddress().getProvincename() + " " + mData.getAddress().getCityname() + " " + mData.getAddress().getAddress());

            // The site line is hidden only when both site and detail place are empty; otherwise
            // both are joined with a space. If the address is null, the location and site views
            // keep their earlier contents.
            if (StringUtils.isEmpty(mData.getAddress().getSite()) && StringUtils.isEmpty(mData.getAddress().getDetail_place())) {
                mSite.setVisibility(GONE);
            } else {
                mSite.setVisibility(VISIBLE);
                mSite.setText(mData.getAddress().getSite() + " " + mData.getAddress().getDetail_place());
            }
        }

        /**
         * 客服热线 切换为会场接待处(蓝色)
         *
         */
        if(mData!=null && !StringUtils.isEmpty(mData.getContacts_phone()) && !StringUtils.isEmpty(mData.getContacts())){
            // The blue reception style appears exactly when the hotline handler will dial the
            // contact phone, and the orange hotline style appears when it will dial the general
            // tel.
            iv_phone.setImageResource(R.drawable.icon_service_line);
            tv_phone_info.setText("会场接待");
            tv_phone_info.setTextColor(Color.parseColor("#2196F3"));
        }else{
            iv_phone.setImageResource(R.drawable.icon_hotline);
            tv_phone_info.setText("客服热线");
            tv_phone_info.setTextColor(Color.parseColor("#F37633"));
        }

    }

    public UserAppointmentDetailEntity.OfflineInfo getData() {
        return mData;
    }

    public void setOnLessonClickListener(OnOfflineClickListener listener) {
        mListener = listener;
    }

    /**
     * Re-measures with the current width and height as EXACTLY specs and lays out at the current
     * bounds, so the children get a pass without this view's size changing.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posts the forced pass after every layout request, so it runs on the next UI-loop turn
        // even if the parent does not lay this view out then; repeated requests post repeated
        // runs.
        post(measureAndLayout);
    }
}
