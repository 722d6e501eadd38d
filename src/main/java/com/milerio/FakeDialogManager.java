/*
 * React Native module that shows a transparent, non-cancelable dialog over the current activity.
 * The dialog's only content is the icon_loading image, animated through AnimationUtils. show and
 * hide both run on the UI thread, where mDialog and mIcon are read and written. hide stops the
 * animation, dismisses the dialog and clears it, so the next show builds a new one.
 */
package com.milerio;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.milerio.utils.AnimationUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * A loading dialog over the current activity whose icon bounces while it shows.
 */
public class FakeDialogManager extends ReactContextBaseJavaModule {
    private Dialog mDialog;
    private ImageView mIcon;

    public FakeDialogManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FakeDialogManager";
    }

    @ReactMethod
    public void show() {
        final Activity activity = getCurrentActivity();
        // With no activity in front, nothing is shown and nothing is posted.
        if (activity == null) return;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show while one dialog is up is ignored, so at most one loading dialog
                // is tracked.
                if (mDialog != null && mDialog.isShowing()) return;
                mDialog = new Dialog(activity);
                mIcon = new ImageView(activity);
                mIcon.setImageResource(R.drawable.icon_loading);
                mDialog.setContentView(mIcon);
                // Back presses and outside taps do not close it; only hide does.
                mDialog.setCancelable(false);
                // The window background is made transparent so only the icon is visible.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
                AnimationUtils.startLoadingAnimation(mIcon);
            }
        });
    }

    @ReactMethod
    public void hide() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) return;
                AnimationUtils.stopLoadingAnimation(mIcon);
                mDialog.dismiss();
                // Clearing the field makes further hide calls no-ops until the next show.
                mDialog = null;
            }
        });
    }
}
