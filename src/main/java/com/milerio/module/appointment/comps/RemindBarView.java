/*
 * Shows a course-reminder bar with a tappable reminder area and a save area, each forwarding its
 * taps to its own optional listener. setRemindTime() maps reminder option strings to display
 * labels. setContainerVisibility() hides or shows the reminder area together with its divider.
 * Like its sibling views, it forces an exact-size re-measure after each layout request.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.module.listener.OnSetRemindClickListener;
import com.milerio.module.listener.OnSetSavaClickListener;

public class RemindBarView extends LinearLayout {

    private LinearLayout mContainer;
    private TextView mRemind;
    private  LinearLayout ll_save;
    private View v_line;

    private OnSetRemindClickListener mListener;
    private OnSetSavaClickListener saveListener;

    public RemindBarView(Context context){
        this(context, null);
    }

    /**
     * The attrs parameter allows use from XML; the one-argument constructor passes null.
     */
    public RemindBarView(Context context, AttributeSet attrs){
        super(context, attrs);
        inflate(context, R.layout.layout_remind_bar, this);
        init();
    }

    private void init(){
        mRemind = (TextView)findViewById(R.id.tv_remind);
        mContainer = (LinearLayout)findViewById(R.id.ll_container);
        ll_save = (LinearLayout)findViewById(R.id.ll_save);
        v_line=findViewById(R.id.v_line);
        mContainer.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while no listener is set; the save handler below
                        // follows the same rule.
                        if(mListener != null){
                            mListener.onRemindClick();
                        }
                    }
                }
        );

        ll_save.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(saveListener!=null){
                            saveListener.onSaveClick();
                        }

                    }
                }
        );
    }

    public void setOnSetRemindClickListener(OnSetRemindClickListener listener){
        mListener = listener;
    }

    public void setOnSetSavaClickListener(OnSetSavaClickListener listener){
        saveListener=listener;
    }

    /**
     * A null or empty value, or "无" with surrounding spaces, shows the default prompt. The three
     * known options are rewritten to longer phrases, and any other string is shown as given. For
     * example, "2天前" becomes "开课前2天提醒". Only the "无" check trims; the other options must match
     * exactly.
     */
    public void setRemindTime(String time){
        if(TextUtils.isEmpty(time) || time.trim().equals("无")){
            mRemind.setText("设置开课提醒");
        }else if(time.equals("1天前")){
            mRemind.setText("开课前1天提醒");
        }else if(time.equals("2天前")){
            mRemind.setText("开课前2天提醒");
        }else if(time.equals("1周前")){
            mRemind.setText("开课前1周提醒");
        }else {
            mRemind.setText(time);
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
        // Posts the exact-size measure and layout pass on the next loop turn after each layout
        // request.
        post(measureAndLayout);
    }


    /**
     * 设置视图是否可见
     * @param visiblevalue visiblevalue:view.Visible
     */
    public void setContainerVisibility(int visiblevalue){
        // The divider follows the container so no lone line remains when the reminder area is
        // hidden.
        mContainer.setVisibility(visiblevalue);
        v_line.setVisibility(visiblevalue);
    }

}
