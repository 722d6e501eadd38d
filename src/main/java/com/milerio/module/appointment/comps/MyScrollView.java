/*
 * ScrollView that reports its vertical offset to one optional listener.
 */
package com.milerio.module.appointment.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//自定义ScrollView
public class MyScrollView extends ScrollView {
    private OnScrollListener listener;

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs during drawing, including while a fling animates, so the listener can
        // receive the same offset more than once. With no listener set, nothing is reported.
        if(null != listener) {
            listener.onScroll(getScrollY());
        }
    }

    //暴露的接口
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
