/*
 * Shows a confirm/cancel alert built from a custom layout. Its width is a fraction of the screen
 * width, and that fraction is smaller on large screens. Each create() call returns a separate
 * instance. mDialog is set only by showAlertDialog, so isShowing and dismiss do nothing before the
 * first call to it.
 */
package com.milerio.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.listener.AlertDialogListener;

public class DialogUtils {
    private Dialog mDialog;
    private Context mContext;
    public final static int TYPE_ALERT = 0x01;
    private int mDialogType;
    private boolean isPad = false;

    private DialogUtils(Context context) {
        mContext = context;
        // Screen size classes are ordered values under the mask, so LARGE and XLARGE both count as
        // a pad.
        isPad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static DialogUtils create(Context context) {
        return new DialogUtils(context);
    }

    public boolean isShowing(){
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss(){
        if(mDialog != null)
           mDialog.dismiss();
    }


    /**
     * listener must be non-null. Tapping either area first calls onCancel or onConFirm, then
     * dismisses. hint becomes the text of Tv_hint.
     */
    public void showAlertDialog(final AlertDialogListener listener, String hint) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        RelativeLayout layout1 = layout.findViewById(R.id.Rl_layout1);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                mDialog.dismiss();
            }
        });
        RelativeLayout layout2 = layout.findViewById(R.id.rl_layout2);
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConFirm();
                mDialog.dismiss();
            }
        });
        TextView textView = layout.findViewById(R.id.Tv_hint);
        textView.setText(hint);

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        // A back press closes the dialog without calling either listener method.
        mDialog.setCancelable(true);
        // Content is set after show() because AlertDialog installs its own layout when it is first
        // shown, which would replace a view set earlier.
        mDialog.setContentView(layout);
        Window window = mDialog.getWindow();
        // The transparent window background lets the layout's own background show without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // For example, a 1080 px wide screen gives 864 px on a phone and 648 px on a pad.
        lp.width = (int)(DimenUtil.getScreenWidth()* (isPad ? 0.6 : 0.8));

        window.setAttributes(lp);
    }
}
