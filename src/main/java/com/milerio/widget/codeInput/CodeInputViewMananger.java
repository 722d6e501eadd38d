/*
 * Exposes a six-box code entry view to React Native under the name held in TAG and maps two JS
 * props onto it. createViewInstance builds the view with the host activity and the JS device event
 * emitter, so the view can send code changes back to JavaScript. A non-null statContent fills the
 * boxes and makes them read-only or editable on the UI thread; a null statContent opens the
 * keyboard on the first box once per created view.
 */
package com.milerio.widget.codeInput;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CodeInputViewMananger extends SimpleViewManager<CodeView> {
    private final String TAG = "CodeInputViewMananger";
    /**
     * Reset to true by each createViewInstance and cleared after the first null statContent opens
     * the keyboard, so later null updates leave the keyboard alone.
     */
    private boolean isFirst = true;
    private Activity mActivity;
    private CodeView mCodeVew;
    private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    public CodeInputViewMananger(Activity ativity){
        mActivity = ativity;
    }

    @Override
    protected CodeView createViewInstance(ThemedReactContext themedReactContext) {
        isFirst = true;
        m_eventEmitter = themedReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        mCodeVew = new CodeView(themedReactContext, mActivity, m_eventEmitter);
        return mCodeVew;
    }

    @ReactProp(name="isHideKeyboard")
    public void setIsHideKeyboard(CodeView codeView, boolean isHide){
        Log.i("hide", "setIsHideKeyboard isHide:" + isHide);
        if(isHide){
            try{
                codeView.hide();
            }catch (Exception e){

            }
        }
    }

    @ReactProp(name="statContent")
    public void setStatContent(final CodeView codeView, final ReadableMap map){
        Log.i("static", "setStatContent map:" + map);
        if(map != null){
            // Posted to the activity's UI thread because setDisable changes text, focus and
            // enabled state of the boxes.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        codeView.setDisable(map.getString("content"), map.getBoolean("isEditable"));
                    }catch (Exception e){
                        Log.i("setStatContent", "Exception e:" + e.getMessage());
                    }
                }
            });
        }else{
            if(isFirst){
                try{
                    codeView.autoKeyBoardOn();
                    isFirst = false;
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
