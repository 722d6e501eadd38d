/*
 * Gives React Native JS read-only app and device values: the version name and code of the package
 * "com.milerio", a device identifier from NetUtil, and a push token stored in preferences under
 * "apnToken". Results go back in a callback map or, for the token, through a promise.
 */
package com.milerio;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.milerio.utils.NetUtil;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class AppVersionManager extends ReactContextBaseJavaModule {

    private Activity mActivity=null;
    public AppVersionManager(ReactApplicationContext reactContext,
                             Activity mActivity) {
        super(reactContext);
        this.mActivity=mActivity;
    }

    /**
     * Looks up the fixed package "com.milerio". If that lookup fails, the callback is never invoked.
     */
    @ReactMethod
    public void getVersion(Callback callback){
        try
        {
            ReactApplicationContext reactApplicationContext = this.getReactApplicationContext();
            // The flag only adds extra data; versionName and versionCode are filled regardless.
            PackageInfo packageInfo = reactApplicationContext.getPackageManager().getPackageInfo("com.milerio", PackageManager.GET_CONFIGURATIONS);
            String appVersionName = packageInfo.versionName;
            // Boxed here and unboxed by putInt, so JS receives VersionCode as a number and
            // VersionName as a string.
            Integer appVersionCode = packageInfo.versionCode;

            WritableMap map = Arguments.createMap();
            map.putInt("VersionCode",appVersionCode);
            map.putString("VersionName",appVersionName);
            callback.invoke(map);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    @ReactMethod
    public void getIMEI(Callback callback){
        WritableMap map = Arguments.createMap();
        map.putString("Imei", NetUtil.getImei());
        callback.invoke(map);
    }

    /**
     * Resolves "" when no token has been stored and never rejects, so an empty string means no
     * token.
     */
    @ReactMethod
    public void getPushToken(Promise promise){
        String appToken= PreferenceUtils.getPrefString(this.getReactApplicationContext(),"apnToken","");
        promise.resolve(appToken);
    }
    @Override
    public String getName() {
        return "AppVersionManager";
    }
}
