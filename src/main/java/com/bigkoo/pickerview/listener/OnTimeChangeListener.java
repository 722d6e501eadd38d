/*
 * Callback interface notified with the selected time text whenever scrolling changes it.
 */
package com.bigkoo.pickerview.listener;

public interface OnTimeChangeListener {
    /**
     * 滚动时间实时变化回调接口
     */
    void onTimeChanged(String selected);
}
