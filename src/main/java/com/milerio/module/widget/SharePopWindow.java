/*
 * Shows a full-screen share popup with a transparent background over an Activity, and dims that
 * Activity's window while it is up. The constructor inflates the share layout, makes the cancel
 * text close the popup and gives both share rows the caller's click listener. showAtLocation dims
 * the window through preShow before showing. preDismiss removes the dim and closes the popup; it
 * runs from the cancel text, from a tap above the panel and from the dismiss listener.
 */
package com.milerio.module.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milerio.R;

public class SharePopWindow extends PopupWindow {

    /**
     * Activity whose window preShow dims and preDismiss restores.
     */
    private Activity context;//上下文
    private View mMenuView;
    private LinearLayout mWeChat;
    private LinearLayout mDownload;
    private TextView mCancle;

    public SharePopWindow(final Activity context, View.OnClickListener onClickListener) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_share, null);

        mDownload = (LinearLayout) mMenuView.findViewById(R.id.ll_download);
        mWeChat = (LinearLayout) mMenuView.findViewById(R.id.ll_we_chat);
        mCancle = mMenuView.findViewById(R.id.tv_canale);

        mCancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                preDismiss();
            }
        });

        // Both rows share the caller's listener, which gets the clicked row as its View and can
        // tell them apart by id. These clicks do not close the popup, so the listener must call
        // preDismiss when it should close.
        mDownload.setOnClickListener(onClickListener);
        mWeChat.setOnClickListener(onClickListener);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.headerTakerStyle);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // y comes from the touch on mMenuView and the top from pop_layout. With the panel
                // top at 600, a release at y 300 closes the popup and one at 700 does not; a tap
                // below the panel's top never closes it here.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        preDismiss();
                    }
                }
                // Returning true consumes every event, so the later events of the gesture,
                // including ACTION_UP, keep arriving at this listener.
                return true;
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                preDismiss();
            }
        });

    }

    public void setDownloadVisibility(int visibility) {
        mDownload.setVisibility(visibility);
    }

    private void preShow() {
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha 0.4 fades the whole Activity window to 40 percent opacity until preDismiss sets it
        // back to 1.
        lp.alpha = 0.4f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        Log.i("preShow", "show");
    }

    /**
     * Public so the caller's row listener can close the popup and remove the dim in one call.
     */
    public void preDismiss() {
        Window window = context.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 1f;
        window.setAttributes(attributes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.dismiss();
        Log.i("preDismiss", "dismiss");
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            // Resetting first clears any dim and any open popup from an earlier show, so each call
            // starts from an undimmed, closed state.
            preDismiss();
            preShow();
            Log.i("showAtLocation", "show");
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            // Exceptions from showing are only logged; the caller gets no signal that the popup
            // did not appear.
            Log.i("showException", "e:" + e.getMessage());
        }
    }

}
