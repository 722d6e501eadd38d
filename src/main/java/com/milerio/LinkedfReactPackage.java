/*
 * Hands React Native the app's native modules and view managers when it builds its bridge. The
 * Activity given to the constructor is passed to each module or view manager whose constructor
 * takes one, and the rest receive only the React context or nothing. Each call to the two factory
 * methods creates new instances, so no module is shared between calls. JavaScript reaches each
 * module by the name its own getName returns, such as "ImageModule" or "KeyBoardManager".
 */
package com.milerio;

import android.app.Activity;

import com.milerio.PolyvVod.PolyvUtilsManager;
import com.milerio.PolyvVod.PolyvVideoPlayManager;
import com.milerio.SQLiteManager.CheckCodeSQLiteManager;
import com.milerio.SQLiteManager.DownloadStatusSQLiteManager;
import com.milerio.SQLiteManager.LearningRecorderSQLiteManager;
import com.milerio.SQLiteManager.NotificationSQLiteManager;
import com.milerio.SQLiteManager.UserSQLiteManager;
import com.milerio.core.ReactCusWebViewManager;
import com.milerio.module.appointment.CheckCodeViewManager;
import com.milerio.module.appointment.MainHolderAppointmentViewManager;
import com.milerio.module.appointment.UserAppointmentViewManager;
import com.milerio.module.appointment.view.LiveHomeBgManager;
import com.milerio.module.appointment.view.OfflineRemindManager;
import com.milerio.polyvDownload.LinkedfTextViewManager;
import com.milerio.polyvDownload.PolyvDownloadManager;
import com.milerio.widget.AdverViewManager;
import com.milerio.widget.TimePickerViewManager;
import com.milerio.widget.WebViewManager;
import com.milerio.widget.codeInput.CodeInputViewMananger;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class LinkedfReactPackage implements ReactPackage {

    /**
     * Kept from construction and never replaced, so if that activity is recreated, the modules
     * built afterwards still receive the original reference.
     */
    private Activity m_activity = null;

    public LinkedfReactPackage(Activity activity) {
        m_activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so entries are added by editing this call, not
        // by adding to the result. Order here does not affect how JavaScript looks modules up,
        // which is by name.
        return Arrays.<NativeModule>asList(
                new DeviceMemoryManager(reactContext),
                new DeviceInfoManager(reactContext),
                new AppCacheManager(reactContext),
                new AppVersionManager(reactContext, m_activity),
                new CalendarEventManager(reactContext),
                new FakeDialogManager(reactContext),
                new OrientationRotateEventManager(reactContext),
                new TextViewMeasureManager(reactContext),
                new KeyBoardManager(reactContext),

                new NotificationSQLiteManager(reactContext, m_activity),
                new UserSQLiteManager(reactContext, m_activity),
                new DownloadStatusSQLiteManager(reactContext, m_activity),
                new LearningRecorderSQLiteManager(reactContext, m_activity),
                new CheckCodeSQLiteManager(reactContext, m_activity),
                new AdverCacheManager(reactContext),
                new HomePageCacheManager(reactContext),
                new CityPickerManager(reactContext, m_activity),
                new CommonInfoPickerManager(reactContext, m_activity),
                new DeviceLoginManager(reactContext, m_activity),

                new ScanCodeManager(reactContext),
                new FingerLoginManager(reactContext),

                new PolyvLiveManager(reactContext),
                new ImageModule(reactContext),
                new PolyvUtilsManager(reactContext),
                new PolyvDownloadManager(reactContext),
                new AliyunOssManager(reactContext),
                new PolicyShowManager(reactContext),
                new ChageAppIconManager(reactContext, m_activity),
                new CustomToast(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each view manager exposes a native view that JavaScript can render as a component; those
        // taking m_activity get the same Activity as the modules above.
        return Arrays.<ViewManager>asList(
                new LinkedfTextViewManager(),
                new AdverViewManager(),
                new CodeInputViewMananger(m_activity),
                new TimePickerViewManager(),
                new UserAppointmentViewManager(m_activity),
                new MainHolderAppointmentViewManager(m_activity),
                new CheckCodeViewManager(m_activity),
                new OfflineRemindManager(),
                new WebViewManager(),
                new ReactCusWebViewManager(),
                new PolyvVideoPlayManager(),
                new ImageCapInsetsManager(),
                new LiveHomeBgManager()
        );
    }
}
