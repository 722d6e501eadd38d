/*
 * Builds a full-width dialog anchored at the bottom of the screen from the pickerview_options
 * layout, which holds one WheelView, a title and cancel and submit buttons. Callers fill the wheel
 * with setPicker, may preselect an index with setSelectOptions, then call show. Cancel only
 * dismisses. Submit dismisses first and then hands the wheel's current index to the listener, with
 * 0 for the second and third arguments.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.widget.citys.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of options at the bottom of the screen with a title, cancel and confirm; confirming
 * reports the selected index.
 */
public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Dialog mDialog;
    private final WheelView mWheel;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Activity activity) {
        mDialog = new Dialog(activity);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pickerview_options);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // This is applied to the window after the content is set, so the dialog spans the screen
        // width and wraps its content height at the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWheel = mDialog.findViewById(R.id.options1);
        mDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is read at click time, so one set after construction or after show
                // still takes effect. With no listener set, submit only closes the dialog.
                if (mListener != null) mListener.onOptionsSelect(mWheel.getCurrentItem(), 0, 0);
            }
        });
    }

    public void setPicker(ArrayList<T> options) {
        List<String> items = new ArrayList<>();
        // String.valueOf turns a null option into "null" instead of failing. Wheel positions keep
        // the same order as the options list, so an index reported on submit indexes options
        // directly.
        for (T option : options) items.add(String.valueOf(option));
        mWheel.setItems(items);
    }

    public void setCyclic(boolean cyclic) {
        mWheel.setCyclic(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setTitle(String title) {
        ((TextView) mDialog.findViewById(R.id.tvTitle)).setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /**
     * option1 is a wheel index, the same kind of index the submit listener reports.
     */
    public void setSelectOptions(int option1) {
        mWheel.setCurrentItem(option1);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
