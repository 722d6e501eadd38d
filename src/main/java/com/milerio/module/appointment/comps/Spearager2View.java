/*
 * A section divider that shows an attendance-count heading and reports its own top offset to an
 * OnSperateTopListener. Each requestLayout() posts a runnable that first passes getTop() to the
 * listener and then re-measures and lays out at the current size. This gives the listener a fresh
 * position after each layout change.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.module.listener.OnSperateTopListener;

public class Spearager2View  extends LinearLayout {
    private TextView mNum;

    private OnSperateTopListener listener=null;

    public Spearager2View(Context context,OnSperateTopListener  listener) {
        super(context);
        this.listener=listener;
        inflate(context, R.layout.layout_part_speatate_2, this);
        init();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {

            // getTop() is read before the forced pass, so the reported value comes from the latest
            // completed layout.
            int top=getTop();
            Log.i("Spearager2View","top:"+top);

            if(listener!=null){
                listener.setSperateTop(top);
            }


            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    void init() {
        mNum = (TextView) findViewById(R.id.tv_num);
    }

    public void setNum(int num) {
        // For example, setNum(3) shows "参课明细(3)".
        mNum.setText("参课明细(" + num + ")");
    }
}
