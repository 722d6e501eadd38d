/*
 * Header card of a user's offline appointment that shows the title, time range, sign-in time and
 * address from an OfflineInfo. It also turns taps into actions. The hotline opens a confirm dialog
 * and then the dialer, and the location row opens a map page through ACTION_VIEW. Both the card
 * and the detail text report the lesson id to the listener set by setOnLessonClickListener. Click
 * handlers are set once in init and read mData when tapped, so they act on whatever setData stored
 * last.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.listener.AlertDialogListener;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.module.listener.OnOfflineClickListener;
import com.milerio.utils.DialogUtils;

public class OfflineHeaderView extends LinearLayout {

    private TextView mOfflineName;

    private TextView mTime;

    private TextView tv_signime;

    private TextView mLocation;

    private TextView tv_site;

    private TextView mDetail;

    private LinearLayout mHotLine;

    private LinearLayout mLLLocation;

    private UserAppointmentDetailEntity.OfflineInfo mData;

    private Context mContext;

    private OnOfflineClickListener mListener;

    private LinearLayout mLLCard;

    public OfflineHeaderView(Context context) {
        super(context);

        mContext = context;

        inflate(context, R.layout.layout_offline_header, this);
        init();

    }

    private void init() {
        mOfflineName = (TextView) findViewById(R.id.tv_offline_name);
        mTime = (TextView) findViewById(R.id.tv_time);
        tv_signime = (TextView) findViewById(R.id.tv_signime);
        mHotLine = (LinearLayout) findViewById(R.id.ll_hotline);
        mLLLocation = (LinearLayout) findViewById(R.id.ll_location);
        mHotLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without data there is no number, so the tap is ignored.
                if (mData == null) return;

                DialogUtils.create(mContext).showAlertDialog(new AlertDialogListener() {
                    @Override
                    public void onConFirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.getTel()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, mData.getTel());

            }
        });
        mLocation = (TextView) findViewById(R.id.tv_location);
        tv_site = (TextView) findViewById(R.id.tv_site);
        mLLLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only positive coordinates open the map. A missing address, or 0 for either
                // coordinate, makes the tap do nothing.
                if (mData != null && mData.getAddress() != null && mData.getAddress().getMap_x() > 0 && mData.getAddress().getMap_y() > 0) {
                    // The location pair puts y before x. The site and address are URL-encoded so
                    // that spaces and other characters survive in the query.
                    String postion = "http://api.map.baidu.com/marker?location="
                            + mData.getAddress().getMap_y()
                            + "," + mData.getAddress().getMap_x() + "&title=" + Uri.encode(mData.getAddress().getSite()) + "&content=" + Uri.encode(mData.getAddress().getAddress()) + "&output=html";
                    Uri uri = Uri.parse(postion);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(it);
                }
            }
        });
        mLLCard = (LinearLayout) findViewById(R.id.ll_container);
        mLLCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the card and the detail text call this same callback, and nothing happens
                // until both a listener and data are set.
                if (mListener != null && mData != null) {
                    mListener.onLessonClick(mData.getId());
                }
            }
        });

        mDetail = (TextView) findViewById(R.id.tv_detail);
        mDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mData != null) {
                    mListener.onLessonClick(mData.getId());
                }
            }
        });




    }

    public void setData(UserAppointmentDetailEntity.OfflineInfo data) {
        // Null is stored too, which disables the taps, but the texts already shown stay as they
        // were.
        mData = data;
        Log.i("setData", "data:" + data);
        if (mData != null) {
            mOfflineName.setText(data.getTitle());
            mTime.setText(DateConvert.transFormDate(data.getStart_time(), data.getEnd_time()));
            // The sign-in time is the start time formatted as HH:mm and wrapped in parentheses.
            tv_signime.setText("  (" + DateConvert.DateToString(data.getStart_time(), "HH:mm") + " 签到)");
            if (data.getAddress() != null) {
                // Province, city and address are joined with single spaces. With no address, both
                // location texts keep their previous values.
                mLocation.setText(data.getAddress().getProvincename() + " " + data.getAddress().getCityname() + " " + data.getAddress().getAddress());

                tv_site.setText(data.getAddress().getSite() + " " + data.getAddress().getDetail_place());
            }
        }

    }

    public UserAppointmentDetailEntity.OfflineInfo getData () {
        return mData;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request queues a measure and layout at the current bounds, to run after the
        // pass in progress.
        post(measureAndLayout);
    }

    public void setOnLessonClickListener (OnOfflineClickListener listener) {
        mListener = listener;
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // EXACTLY specs keep the header at its current size while its children are laid out
            // again.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());

        }
    };

}
