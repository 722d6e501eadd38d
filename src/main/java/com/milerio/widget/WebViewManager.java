/*
 * Extends React Native's web view manager under its own name and adds a mixContent prop. That prop
 * turns on messaging and can let HTTPS pages load HTTP content.
 */
package com.milerio.widget;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.webview.ReactWebViewManager;

public class WebViewManager extends ReactWebViewManager {
    private WebView mWebView;
    private String TAG = "WebViewManager";
    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        return super.createViewInstance(reactContext);
    }

    @ReactProp(name = "mixContent")
    public void setMixContent(WebView webView, boolean mixContent) {
        setMessagingEnabled(webView, true);
        // setMixedContentMode only exists from Lollipop onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            // False leaves the existing mode untouched rather than restricting it.
            if(mixContent)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
