/*
 * Application entry point that keeps a static instance and gives React Native one package,
 * LinkedfReactPackage. On start it creates the low-importance "milerioAudio" notification channel
 * and pre-initialises the SDKs. It initialises them fully at once when the preference isPOLICYSHOW
 * holds "true". getAppContext and getMainActivity give static access to a context and the main
 * activity.
 */
package com.milerio;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.milerio.utils.PreferenceUtils;
import com.milerio.utils.SDKInitManager;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private static MainApplication instance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The activity is read when the host asks for packages, not at application start;
            // getMainActivity returns null if no MainActivity has been created by then.
            return Arrays.<ReactPackage>asList(
                    new LinkedfReactPackage(getMainActivity())
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The ReactApplicationContext once React has built it, the application before.
     */
    public static Context getAppContext() {
        // This needs onCreate to have run, because instance is null before that.
        Context reactContext = instance.mReactNativeHost.getCurrentReactContext();
        return reactContext != null ? reactContext : instance;
    }

    public static Activity getMainActivity() {
        return MainActivity.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set at once so getAppContext works for the rest of onCreate and afterwards.
        instance = this;
        // The audio player's ongoing notification posts to this channel.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel("milerioAudio", getString(R.string.audio_channel), NotificationManager.IMPORTANCE_LOW));
        // preInit runs on every start, while initSDK runs only after the policy has been agreed.
        SDKInitManager.preInit();
        // The privacy policy was agreed in an earlier run: the SDKs start without asking again.
        if ("true".equals(PreferenceUtils.getPrefString(this, "isPOLICYSHOW", ""))) {
            SDKInitManager.initSDK();
        }
    }
}
