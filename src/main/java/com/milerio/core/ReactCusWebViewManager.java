/*
 * Exposes ReactCusWebView to React Native under the name "ReactCusWebViewManager". It builds
 * views, maps the source, webID and statusUI props onto the view's setters, and turns named
 * commands into calls on the view. One lifecycle listener forwards host resume, pause and destroy
 * to the newest view only, and is removed when that view is dropped.
 */
package com.milerio.core;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReactCusWebViewManager extends SimpleViewManager<ReactCusWebView> {
    private ReactCusWebView reactCusWebView;
    private ThemedReactContext reactContext;

    @Nonnull
    @Override
    protected ReactCusWebView createViewInstance(@Nonnull ThemedReactContext context) {
        // Each new view replaces the one the listener serves, so earlier views still on screen no
        // longer receive host lifecycle calls.
        this.reactContext = context;
        this.reactContext.addLifecycleEventListener(mLifeListener);
        reactCusWebView = new ReactCusWebView(context, context.getCurrentActivity());
        return reactCusWebView;
    }

    @Override
    public void onDropViewInstance(@Nonnull ReactCusWebView view) {
        // Every dropped view is destroyed. The listener is removed only when the dropped view is
        // the newest one.
        view.onDestroy();
        // The listener serves the newest view; it goes with that view.
        if (view == reactCusWebView) {
            reactCusWebView = null;
            this.reactContext.removeLifecycleEventListener(mLifeListener);
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "ReactCusWebViewManager";
    }

    @ReactProp(name = "source")
    public void setSource(ReactCusWebView webView, @Nullable ReadableMap source){
        // A null source or one without "uri" changes nothing; headers are copied into a plain map
        // before loading.
        if(source != null) {
            if(source.hasKey("uri")) {
                String url = source.getString("uri");
                HashMap<String, String> headerMap = new HashMap<>();
                if(source.hasKey("headers")) {
                    ReadableMap headers = source.getMap("headers");
                    ReadableMapKeySetIterator it = headers.keySetIterator();
                    while (it.hasNextKey()) {
                        String key = it.nextKey();
                        headerMap.put(key, headers.getString(key));
                    }
                }
                webView.setData(url, headerMap);
            }
        }
    }

    @ReactProp(name = "webID")
    public void setKey(ReactCusWebView webView, String webID){
        webView.setWebKey(webID);
    }

    @ReactProp(name = "statusUI")
    public void setStatusUI(ReactCusWebView webView, Boolean statusUI){
        webView.setStatusUI(statusUI);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps JS command names to the ids below; "redata" is lowercase, and no command uses id 5.
        return MapBuilder.of(
                "goBack", COMMAND_GO_BACK,
                "refreshPage", REFRESH_PAGE,
                "redata", REDATA,
                "imgUploadSuccess", IMGUPLOADSUCCESS,
                "moveTaskToBack", MOVETASKTOBACK
        );
    }

    public static final int COMMAND_GO_BACK = 1;
    public static final int REFRESH_PAGE = 2;
    public static final int REDATA = 3;
    public static final int IMGUPLOADSUCCESS = 4;
    public static final int MOVETASKTOBACK = 6;

    @Override
    public void receiveCommand(@Nonnull ReactCusWebView view,
                               int commandId,
                               @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_GO_BACK:
                view.goBackPage();
                break;
            case REFRESH_PAGE:
                view.refreshPage();
                break;
            case REDATA:
                view.reData();
                break;
            case IMGUPLOADSUCCESS:
                // The first argument is the uploaded image URL; a call without arguments is
                // ignored.
                if(args != null)
                    view.imgUploadSuc(args.getString(0));
                break;
            case MOVETASKTOBACK:
                // With false, the current activity's task moves to the background only when that
                // activity is the root of its task.
                this.reactContext.getCurrentActivity().moveTaskToBack(false);
                break;
        }
    }

    private LifecycleEventListener mLifeListener = new LifecycleEventListener() {
        @Override public void onHostResume() {
            if (reactCusWebView != null) {
                reactCusWebView.onResume();
                // Every host resume also asks the page to restart its countdown.
                reactCusWebView.reCountdown();
            }
        }

        @Override public void onHostPause() {
            if (reactCusWebView != null)
                reactCusWebView.onPause();
        }

        @Override public void onHostDestroy() {
            // The view's own null check makes this safe to run after the view was already dropped.
            if (reactCusWebView != null)
                reactCusWebView.onDestroy();

        }
    };
}
