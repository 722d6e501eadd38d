// Stand-in for the Lebo cast SDK's network helper (a casting device SDK): the name of the network
// the phone is on, the Wi-Fi's name when on Wi-Fi.
package com.hpplay.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {
    public static String getNetWorkName(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_MOBILE) return "网络错误";
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) return "有线网络";
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        return ssid == null ? "WIFI" : ssid.replace("\"", "");
    }
}
