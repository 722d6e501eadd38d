// Stand-in for React Native's ReactWebViewManager: a plain WebView; with messaging on, the
// page's __REACT_WEB_VIEW_BRIDGE.postMessage(data) reaches JS as "onMessage" (React Native is the
// host; see README).
package com.facebook.react.views.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ReactWebViewManager extends SimpleViewManager<WebView> {
    @Override
    public String getName() {
        return "RCTWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setTag(reactContext);
        return webView;
    }

    public void setMessagingEnabled(WebView view, boolean enabled) {
        final ThemedReactContext reactContext = (ThemedReactContext) view.getTag();
        // The enabled argument is ignored: false still adds the bridge object, which React Native
        // removes, and without @ReactProp, updateProps never finds this setter.
        view.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onMessage", message);
            }
        }, "__REACT_WEB_VIEW_BRIDGE");
    }
}
