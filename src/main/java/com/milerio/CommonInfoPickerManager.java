/*
 * React Native module whose show copies a JS array of strings and builds a fresh OptionsPickerView
 * on the UI thread. The picker gets a title, a non-cyclic wheel and back-key cancelling before it
 * is shown. A confirmed pick invokes the callback with the chosen index and its text; cancelling
 * never invokes it. dismiss closes the picker made by the latest show, also on the UI thread.
 */
package com.milerio;

import android.app.Activity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;

/**
 * A one-column picker over the texts JS gives; a pick answers its index and text.
 */
public class CommonInfoPickerManager extends ReactContextBaseJavaModule {
    private Activity mActivity;
    /**
     * Each show replaces this picker, so dismiss acts only on the most recent one.
     */
    private OptionsPickerView<String> mPicker;

    public CommonInfoPickerManager(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "CommonInfoPickerManager";
    }

    @ReactMethod
    public void show(ReadableArray list, final String title, final Callback callback) {
        final ArrayList<String> items = new ArrayList<>();
        // Each entry is read with getString, so the array is expected to hold strings.
        for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
        // With nothing to pick, the picker does not open.
        if (items.isEmpty()) return;
        // This prefers the activity currently in front and falls back to the one given at
        // construction.
        final Activity activity = getCurrentActivity() != null ? getCurrentActivity() : mActivity;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPicker = new OptionsPickerView<>(activity);
                mPicker.setPicker(items);
                mPicker.setCyclic(false);
                mPicker.setCancelable(true);
                mPicker.setTitle(title);
                mPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // items is the same list the wheel shows, so the index maps straight to
                        // its text. For example, picking index 2 of ["a","b","c"] sends (2, "c").
                        // Submit closes the picker, so one show leads to at most one invoke.
                        callback.invoke(options1, items.get(options1));
                    }
                });
                mPicker.show();
            }
        });
    }

    @ReactMethod
    public void dismiss() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPicker != null) mPicker.dismiss();
            }
        });
    }
}
