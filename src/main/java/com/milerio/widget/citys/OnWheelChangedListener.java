package com.milerio.widget.citys;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called whenever current wheel positions is changed<br>
 * Wheel View滑动的listener<br>
 */
public interface OnWheelChangedListener {
    /**
     * Gets the wheel and its position before and after the change.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
