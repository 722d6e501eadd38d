/*
 * Shows one enrollment record: name, enrolling account, contact fields, position, enrollment and
 * audit times, and a colored status label with an optional error message. setData() uses the
 * numeric status to pick which rows appear. It gets the label style from LabelTypeUtils, using the
 * string saved in preferences under "LabelType". requestLayout() posts the same forced exact-size
 * pass as the sibling views.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.LabelTypeEntity;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.module.utils.LabelTypeUtils;
import com.milerio.utils.PreferenceUtils;
import com.milerio.utils.StringUtils;

import cz.msebera.android.httpclient.util.TextUtils;

public class UserCellView extends LinearLayout {

	private TextView mName, mEnrollBy, mPhone, mEmail, mPosition, mShsj, tv_bmsj, mshsjtx,mStatus, mErrMsg;
	private LinearLayout ll_shsj, ll_bmsj;
	private Context mContext;
	public UserCellView(Context context) {
		super(context);
		this.mContext = context;
		inflate(context, R.layout.cell_user_appointment, this);
		init();
	}

	private void init() {
		mName = (TextView) findViewById(R.id.tv_name);
		mEnrollBy = (TextView) findViewById(R.id.tv_enroll_by);
		mPhone = (TextView) findViewById(R.id.tv_phone);
		mEmail = (TextView) findViewById(R.id.tv_email);
		mPosition = (TextView) findViewById(R.id.tv_position);
		ll_shsj = (LinearLayout) findViewById(R.id.ll_shsj);
		mShsj = (TextView) findViewById(R.id.tv_shsj);
		ll_bmsj = (LinearLayout)findViewById(R.id.ll_bmsj);
		tv_bmsj = (TextView)findViewById(R.id.tv_bmsj);
		mshsjtx  =(TextView)findViewById(R.id.tv_shsjtx);
		mStatus = (TextView) findViewById(R.id.tv_status);
		mErrMsg = (TextView) findViewById(R.id.tv_err_reason);
	}

	public void setData(UserAppointmentDetailEntity.EnrollDetail data) {
		// Null data leaves the cell's previous contents unchanged.
		if(data == null){
			return;
		}
		mName.setText(data.getName());
		if(data.is_invited()){
			mEnrollBy.setVisibility(VISIBLE);
			mEnrollBy.setText("报名人:" + data.getEnrollAccount());
		}else{
			mEnrollBy.setVisibility(GONE);
		}
		mPhone.setText("" + data.getPhone());
		mEmail.setText("" + data.getEmail());
		// A null or empty position shows a dash.
		mPosition.setText(TextUtils.isEmpty(data.getPosition())? "-" : data.getPosition());


		//设置状态样式
        String LabelTypeStr= PreferenceUtils.getPrefString(mContext,"LabelType","");

		// The style is looked up from the stored LabelType string and the status; a null result
		// hides the status text further down.
		LabelTypeEntity entity= LabelTypeUtils.getLabelTypeEntity(mContext,LabelTypeStr,data.getStatus());

		/**
		 * 状态为 2、9、0 时显示报名时间
		 */
		if((data.getStatus()==2) || (data.getStatus()==9) || (data.getStatus()==0)){
			// The enrollment-time row is shown only for statuses 2, 9 and 0, formatted as
			// yyyy-MM-dd HH:mm.
			ll_bmsj.setVisibility(View.VISIBLE);
			tv_bmsj.setText("" + DateConvert.DateToString(data.getPost_date(), "yyyy-MM-dd HH:mm"));
		}else{
			ll_bmsj.setVisibility(View.GONE);
		}



		//状态为 2 时显示审核截止时间，否则显示审核时间
		if(data.getStatus()==2) {

			// For status 2, a zero deadline hides the whole audit row. For any other status the
			// row is always shown with the audit-time label, and a dash when audit_time is zero.
			if(0!=data.getAudit_end_time()){
				mshsjtx.setText("最后审核截止时间");
				mShsj.setText("" + DateConvert.DateToString(data.getAudit_end_time(), "yyyy-MM-dd HH:mm"));
				ll_shsj.setVisibility(View.VISIBLE);
			}else{
				ll_shsj.setVisibility(View.GONE);
			}

		}else{
			mshsjtx.setText("审核时间");
			ll_shsj.setVisibility(View.VISIBLE);
			if(0!=data.getAudit_time())
				mShsj.setText("" + DateConvert.DateToString(data.getAudit_time(), "yyyy-MM-dd HH:mm"));
			else
				mShsj.setText("-");
		}

		Log.i("getLabelTypeEntity", "entity:" + entity);
		if(entity != null) {
			mStatus.setVisibility(VISIBLE);
			// Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
			// entity color must be in a form it accepts, such as #RRGGBB.
			mStatus.setTextColor(Color.parseColor(entity.getColor()));
			mStatus.setText(entity.getText());

			if (!StringUtils.isEmpty(data.getErrMsg())) {
				// When an error message is present, the status text gets a trailing colon and the
				// message shows beside it.
				mStatus.setText(entity.getText() + ":");
				mErrMsg.setVisibility(VISIBLE);
				mErrMsg.setText(data.getErrMsg());
			} else {
				mErrMsg.setVisibility(GONE);
			}
		}else {
			// INVISIBLE rather than GONE keeps the status slot's space, so the row does not shift
			// when no style is found.
			mStatus.setVisibility(INVISIBLE);
			mErrMsg.setVisibility(GONE);
		}
	}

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
		// Posts the exact-size re-measure and layout at the current bounds on the next loop turn.
		post(measureAndLayout);
	}

}
