package com.milerio.widget.citys;

/**
 *  WheelView项被选中的interface接口,即Wheel view item clicked listener.<br>
 *  The onItemClicked() method is called whenever a wheel item is clicked(pressed and released).
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel wheel view 被选中的view
     * @param itemIndex 被选中的index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
