/*
 * Reads facts about the device and the app: an identifier, the version name, and whether a network
 * is connected. The identifier comes from the telephony device id and falls back to ANDROID_ID.
 * getImei and appVersion take their context from MainApplication.getAppContext, while isConnect
 * uses the context it is given.
 */
package com.milerio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.milerio.MainApplication;

public class NetUtil {
    /**
     * The device id, or ANDROID_ID where the system refuses the device id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        Context context = MainApplication.getAppContext();
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, such as a refused permission, leaves imei null so the ANDROID_ID
            // fallback runs.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null: an empty string stands when neither source gives a value.
        return imei == null ? "" : imei;
    }

    /**
     * The app's versionName, "" when the package can't be read.
     */
    public static String appVersion() {
        Context context = MainApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
