/*
 * Bridges a CheckCodeView into React Native. createViewInstance builds the view with the main
 * activity and the device event emitter, and each ReactProp setter passes a JS prop on to the view
 * it receives. The fetchData prop arrives as a JSON string and is parsed into a CodeEntity before
 * it reaches the view. labelType is not sent to the view at all; it is saved in shared
 * preferences, where MainHolderCellView later reads it.
 */
package com.milerio.module.appointment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.milerio.MainApplication;
import com.milerio.module.appointment.view.CheckCodeView;
import com.milerio.module.convert.JsonConvert;
import com.milerio.module.entity.CodeEntity;
import com.milerio.utils.PreferenceUtils;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CheckCodeViewManager extends SimpleViewManager<CheckCodeView> {

    private CheckCodeView mContentView;

    private final String TAG = "CheckCodeViewManager";
    private Activity mActivity;


    DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;


    public CheckCodeViewManager(Activity activity) {

    }



    @Override
    public String getName() {
        return "CheckCodeViewManager";
    }

    @Override
    protected CheckCodeView createViewInstance(final ThemedReactContext reactContext) {
        // The cast assumes the application is MainApplication. The activity kept here is also the
        // context that the labelType setter writes preferences with.
        mActivity = ((MainApplication) reactContext.getApplicationContext()).getMainActivity();
        m_eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        mContentView = new CheckCodeView(reactContext, mActivity, m_eventEmitter);

        return mContentView;
    }

    @ReactProp(name = "fetchData")
    public void setFetchList(final CheckCodeView contentView, final String fetchData) {
        // Null or empty JSON is ignored, so the view keeps its current data. Parse or view errors
        // are only logged.
        if (TextUtils.isEmpty(fetchData)) return;
        try {
            JsonConvert<CodeEntity> jsonConvert = new JsonConvert<CodeEntity>();
            CodeEntity entity = jsonConvert.fromJson(fetchData, CodeEntity.class);
            contentView.setFetchList(entity);
        } catch (Exception e) {
            Log.i("setFetchList", "Exception e:" + e.getMessage());
        }
    }

    @ReactProp(name = "share")
    public void setShareBoard(final CheckCodeView contentView, final boolean share) {
        // Only true opens the window; false does not close one that is already shown.
        if (share) {
            contentView.showWindow();
        }


    }

    @ReactProp(name = "isNeedRemind")
    public void setIsNeedRemind(final CheckCodeView contentView, final boolean isNeedRemind) {
        contentView.setIsNeedRemind(isNeedRemind);

    }

    @ReactProp(name = "isSnapMode")
    public void setIsSnapMode(final CheckCodeView contentView, final boolean isSnapMode) {
        // Only true is forwarded; false leaves the view's snap mode as it is.
        if (isSnapMode) {
            contentView.IsSnapModeLoading(isSnapMode);
        }
    }

    @ReactProp(name = "labelType")
    public void setLableType(final CheckCodeView contentView, final String labelType) {
        if (TextUtils.isEmpty(labelType)) return;

        // Stored under the shared key LabelType, which every view manager here writes, so the last
        // value set wins across all of them.
        PreferenceUtils.setPrefString(mActivity, "LabelType", labelType);


    }

    @ReactProp(name = "isToday")
    public void isToday(final CheckCodeView contentView, final boolean isToday) {
        contentView.setToday(isToday);
    }



}
