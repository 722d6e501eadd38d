package com.milerio;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.milerio.module.listener.OnBackPressListener;

public class MainActivity extends ReactActivity {
    public static MainActivity instance;

    private OnBackPressListener mOnBackPressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the packages are built, which hand it to their modules and views.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    public void setOnBackPressedListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        }
        super.onBackPressed();
    }
}
