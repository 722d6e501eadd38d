// Stand-in for the Polyv player view's listener holder (an outside video SDK; the player itself
// is a renderer, see PolyvVideoView).
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;

public abstract class PolyvVideoViewListenerEvent extends FrameLayout {
    protected IPolyvOnInfoListener2 mOnInfoListener;
    protected IPolyvOnPreparedListener2 mOnPreparedListener;

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInfoListener(IPolyvOnInfoListener2 listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(IPolyvOnPreparedListener2 listener) {
        mOnPreparedListener = listener;
    }
}
