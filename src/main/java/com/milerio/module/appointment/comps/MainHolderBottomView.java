/*
 * Bottom contact strip of the main-holder appointment screen, filled from the offline info of a
 * MainHolderAppointmentDetailEntity. The constructor inflates the layout, and init then looks up
 * its child views. setData chooses which texts are shown based on whether a staff name exists. It
 * also underlines the phone number and makes it open a confirm dialog that leads to the dialer.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.listener.AlertDialogListener;
import com.milerio.module.entity.MainHolderAppointmentDetailEntity;
import com.milerio.utils.DialogUtils;
import com.milerio.utils.StringUtils;

public class MainHolderBottomView extends LinearLayout {

    private Context mContext;

    private TextView mBottom1;

    private TextView mBottom2;

    private TextView mBottom3;

    private TextView mBottom4;

    private TextView mPlaceHolder;

    private LinearLayout mLLInner1;

    private LinearLayout mLLInner2;

    private LinearLayout mBottomOut;

    public MainHolderBottomView(Context context) {
        this(context, null);
    }

    public MainHolderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating into this must come before init, because init's findViewById calls search the
        // inflated children.
        inflate(mContext, R.layout.layout_mainholder_bottom_view, this);

        init();

    }

    /**
     * data and its offline info must be non-null, since both are dereferenced without a check.
     * Each call replaces the phone click listener, and when tapped that listener reads the phone
     * number from data again.
     */
    public void setData(final MainHolderAppointmentDetailEntity data) {
        // With a staff name, both name lines show and the trailing text continues the sentence.
        // Without one, both name lines are hidden and the trailing text becomes a standalone
        // prompt.
        if (!StringUtils.isEmpty(data.getOfflineInfo().getStaff_name())) {
            mBottom1.setVisibility(VISIBLE);
            mBottom2.setVisibility(VISIBLE);
            mBottom2.setText(data.getOfflineInfo().getStaff_name());
            mPlaceHolder.setVisibility(VISIBLE);
            mPlaceHolder.setText("，或联系星辰客服。");
        } else {
            mBottom1.setVisibility(GONE);
            mBottom2.setVisibility(GONE);
            mPlaceHolder.setVisibility(VISIBLE);
            mPlaceHolder.setText("如有疑问请联系星辰客服。");
        }
        mBottom4.setText(data.getOfflineInfo().getTel());
        // ORing keeps the existing paint flags and adds only the underline.
        mBottom4.setPaintFlags(mBottom4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        mBottom4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogUtils.create(mContext).showAlertDialog(new AlertDialogListener() {
                    @Override
                    public void onConFirm() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.getOfflineInfo().getTel()));
                        // NEW_TASK lets startActivity work when mContext is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, data.getOfflineInfo().getTel());

            }
        });
    }

    private void init() {
        mLLInner1 = (LinearLayout) findViewById(R.id.ll_bottom_inner1);
        mLLInner2 = (LinearLayout) findViewById(R.id.ll_bottom_inner2);
        mBottom1 = (TextView) findViewById(R.id.tv_bottom1);
        mBottom2 = (TextView) findViewById(R.id.tv_bottom2);
        mBottom3 = (TextView) findViewById(R.id.tv_bottom3);
        mBottom4 = (TextView) findViewById(R.id.tv_bottom4);
        mPlaceHolder = (TextView) findViewById(R.id.tv_bottom5);

        mBottomOut = (LinearLayout) findViewById(R.id.ll_bottom_out);
    }
}
