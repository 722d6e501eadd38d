/*
 * Switches the app between the two activity components com.milerio.MainActivity and
 * com.milerio.MainActivity1 by enabling one through PackageManager and disabling the other.
 * chageAppIcon picks MainActivity1 for "1" and MainActivity for any other value. The changes use
 * DONT_KILL_APP, so the running process keeps going. reStart can relaunch the app's launch
 * activity in a fresh task, but chageAppIcon does not call it.
 */
package com.milerio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

/**
 * description:切换App icon
 **/
public class ChageAppIconManager extends ReactContextBaseJavaModule {
    private ReactApplicationContext _reactContext;
    private Activity _mainActivity;
    private ComponentName componentNameDefault;
    private ComponentName componentNameOther;
    private PackageManager mPackageManager;
    public ChageAppIconManager(@Nonnull ReactApplicationContext reactContext,Activity mActivity) {
        super(reactContext);
        _reactContext=reactContext;
        _mainActivity=mActivity;
    }
    @Nonnull
    @Override
    public String getName() {
        return "ChageAppIconManager";
    }

    /**
     * Skips the write when the component is already enabled. A component still in its manifest
     * default reports COMPONENT_ENABLED_STATE_DEFAULT, so the enabled state is then written
     * explicitly.
     */
    private void enableComponent(ComponentName componentName)
    {
        PackageManager pm =_mainActivity.getPackageManager();
        int curStatus = pm.getComponentEnabledSetting(componentName);
        if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == curStatus)
        {
            return;
        }
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    private void disableComponent(ComponentName componentName)
    {
        PackageManager pm =_mainActivity.getPackageManager();
        int curStatus = pm.getComponentEnabledSetting(componentName);
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == curStatus)
        {
            return;
        }
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

    /**
     * Requires a launch intent for this package; makeRestartActivityTask clears the existing task
     * so the launch activity starts at its root.
     */
    public void reStart(){
        Intent intent=_reactContext.getPackageManager().getLaunchIntentForPackage(_reactContext.getPackageName());
        ComponentName componentName=intent.getComponent();
        Intent mainIntent= Intent.makeRestartActivityTask(componentName);
        _reactContext.startActivity(mainIntent);
    }
    /**
     * iconId must be non-null. The target is enabled before the other is disabled, so at no moment
     * are both components disabled.
     */
    @ReactMethod
    public void chageAppIcon(String iconId){
        componentNameDefault= new ComponentName(_reactContext,"com.milerio.MainActivity");
        componentNameOther= new ComponentName(_reactContext,"com.milerio.MainActivity1");
        if(iconId.equals("1")){
            enableComponent(componentNameOther);
            disableComponent(componentNameDefault);
        }else{
            enableComponent(componentNameDefault);
            disableComponent(componentNameOther);
        }
    }
}
