package com.milerio.widget.citys;

/**
 * Wheel 滑动的Listener实现 <br>
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * 滑动开始
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滑动结束
     */
    void onScrollingFinished(WheelView wheel);
}
