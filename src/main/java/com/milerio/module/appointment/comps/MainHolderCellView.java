/*
 * One card for an enrolled person in the main-holder appointment list, showing name, phone, email,
 * code and a status label. The constructor stores the entry, emitter and resource id before
 * inflating, because init both wires the click handler and calls setData with that stored entry.
 * Tapping the card sends the codes to JS through the device event emitter. Each requestLayout
 * posts a pass that adds a dashed divider once the height is known. That pass then re-measures and
 * lays out the card at its current size.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.R;
import com.milerio.module.entity.LabelTypeEntity;
import com.milerio.module.entity.MainHolderAppointmentDetailEntity;
import com.milerio.module.utils.LabelTypeUtils;
import com.milerio.utils.DensityUtil;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MainHolderCellView extends LinearLayout {

    private Context mContext;

    private TextView mName;

    private TextView mPhone;

    private TextView mEmail;

    private TextView mCheckCode;

    private TextView mStatus;

    private FrameLayout mFlContainer;



    private MainHolderAppointmentDetailEntity.EnrollDetail mData;

    DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;

    /**
     * Sent as the id field of the TRANSFORM_CODE_DETAIL event; the cell does not use it otherwise.
     */
    private int resource_id;

    /**
     * Set once the dashed divider has been added, so later layout passes do not add another one.
     */
    private boolean isAdd = false;

    public MainHolderCellView(Context context, MainHolderAppointmentDetailEntity.EnrollDetail data,  DeviceEventManagerModule.RCTDeviceEventEmitter event_Emitter, int _id) {
        super(context);

        mContext = context;

        mData = data;

        m_eventEmitter = event_Emitter;

        resource_id = _id;

        inflate(context, R.layout.cell_mainholder_appointment, this);
        init();
    }

    void init() {
        mName = (TextView) findViewById(R.id.tv_name);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mEmail = (TextView) findViewById(R.id.tv_email);
        mCheckCode = (TextView) findViewById(R.id.tv_check_code);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mFlContainer = (FrameLayout) findViewById(R.id.fl_container);

        mFlContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WritableMap event = Arguments.createMap();
                if (mData != null) {
                    // An entry with no code shows a toast and sends no event; a null entry does
                    // nothing at all.
                    if (TextUtils.isEmpty(mData.getCheckcode())) {
                        Toast.makeText(mContext, "参课码异常", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    event.putInt("id", resource_id);
                    event.putString("checkcode", mData.getCheckcode());
                    event.putString("code", mData.getCode());
                    m_eventEmitter.emit("TRANSFORM_CODE_DETAIL", event);
                }
            }
        });
        setData(mData);


    }



    public void setData(MainHolderAppointmentDetailEntity.EnrollDetail data) {
        // A null entry returns before any text is set, leaving the inflated defaults.
        if (data == null) return;
        mName.setText(data.getName());
        mPhone.setText(data.getPhone());
        mEmail.setText(data.getEmail());

        // Status 5 greys and strikes through the code, and status 6 does the same plus appends a
        // suffix. Any other status leaves the color and flags unchanged.
        if (data.getStatus() == 5) {
            mCheckCode.setTextColor(Color.parseColor("#999999"));
            mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mCheckCode.setText("券号 " + data.getCheckcode());
        } else if (data.getStatus() == 6) {
            mCheckCode.setTextColor(Color.parseColor("#999999"));
            mCheckCode.setPaintFlags(mCheckCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mCheckCode.setText("券号 " + data.getCheckcode() + "(失效)");
        } else {
            mCheckCode.setText("券号 " + data.getCheckcode());
        }
            // The label depends on the LabelType preference written by the view managers'
            // labelType prop together with this status. A null result hides the label but keeps
            // its space, because it uses INVISIBLE rather than GONE.
            String labelType = PreferenceUtils.getPrefString(mContext, "LabelType", "");
            LabelTypeEntity entity = LabelTypeUtils.getLabelTypeEntity(mContext, labelType, data.getStatus());
            Log.i("getLabelTypeEntity", "entity:" + entity);
            if (entity != null) {
                mStatus.setVisibility(VISIBLE);
                mStatus.setTextColor(Color.parseColor(entity.getColor()));
                mStatus.setText(entity.getText());
            } else {
                mStatus.setVisibility(INVISIBLE);
            }

    }

    private boolean isLinerHeightCertain = false;

    @Override
    public void requestLayout() {
        // Posting rather than running inline lets the current layout finish first. Each request
        // queues one more run.
        super.requestLayout();
        post(measureAndLayout);
    }

    // Adds the dashed divider once the height is known, then re-measures and lays out the cell.
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            int height = getHeight();
            // A height of 0 means the cell has not been laid out yet, so the divider waits for a
            // later run.
            if (height != 0 && !isAdd) {
                Log.i("MainHolderCellView","height:" + height);
                isAdd = true;
                View dash = new View(mContext);
                dash.setBackgroundResource(R.drawable.shape_dash);
                // Places the divider at 270/465 of the card height: for a 930 px card, top = 930 *
                // 270 / 465 = 540 px. Integer math truncates, so a height of 100 gives 58.
                int top = height * 270 / 465;
                // The divider is 2 dp tall with 20 dp side margins, while its top margin is in raw
                // pixels.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2));
                params.setMargins(DensityUtil.dip2px(mContext, 20), top, DensityUtil.dip2px(mContext, 20), 0);
                Log.i("MainHolderCellView", "marginTop:" + top);
                dash.setLayoutParams(params);
                dash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mFlContainer.addView(dash);
            }

            // EXACTLY specs at the current width and height keep the cell's size and only
            // reposition its children, including the new divider.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());

        }
    };




}
