package com.milerio;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.milerio.Notification.OfflineCacheService;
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

    @Override
    protected void onResume() {
        super.onResume();
        // The offline code cache is fetched each time the app comes to the front; the request
        // runs on the calling thread, so it gets one of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OfflineCacheService.getOfflineCodeCache(MainActivity.this);
            }
        }).start();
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
